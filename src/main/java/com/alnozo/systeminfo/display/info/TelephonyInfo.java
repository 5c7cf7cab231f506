/*
 * Reports mobile-network and SIM details for fillTelephonyInfo: the connection type from
 * ConnectivityManager, the SIM state, operator name and SIM serial from TelephonyManager, and
 * signal strength. Signal strength is asynchronous: a single static listener writes the shared
 * static signalDbm in its callback, and getSignalStrengthText only reads that field. So a reading
 * appears only after a callback has run and a later call reads it. Until then the field holds 1000
 * and the unknown text is shown.
 */
package com.alnozo.systeminfo.display.info;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.alnozo.cleanify.R;

/**
 * Provides information about network and telephony.
 */
public class TelephonyInfo {



    /**
     * Returns the not-connected text when there is no active connected network. WiFi and mobile
     * get their own labels, and mobile subtypes are grouped into 2G, 3G and 4G. Other network
     * types and unlisted subtypes give the unknown text.
     */
    public static String getNetworkType(Activity activity) {
        ConnectivityManager conManager;
        conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        String strNetworkType = activity.getString(R.string.unknow);
        // getActiveNetworkInfo can return null, so the null check must stay ahead of isConnected.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = activity.getString(R.string.network_network_type_wifi);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only LTE maps to 4G; any newer or unlisted subtype reaches the default branch.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = activity.getString(R.string.network_network_type_2g);
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = activity.getString(R.string.network_network_type_3g);
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = activity.getString(R.string.network_network_type_4g);
                        break;
                    default:
                        strNetworkType = activity.getString(R.string.unknow);
                        break;
                }
            } else {
                strNetworkType = activity.getString(R.string.unknow);
            }
        } else {
            strNetworkType = activity.getString(R.string.network_network_type_not_connected);
        }
        return strNetworkType;
    }


    public static String getSimStatus(Activity activity, TelephonyManager telephonyManager) {

        //SIM状态
        String strSimState = activity.getString(R.string.unknow);
        // SIM_STATE_UNKNOWN and every state not listed, such as a not-ready SIM, give the same
        // unknown text.
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                strSimState = activity.getString(R.string.network_sim_absent);
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                strSimState = activity.getString(R.string.network_sim_network_locked);
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                strSimState = activity.getString(R.string.network_sim_pin_required);
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                strSimState = activity.getString(R.string.network_sim_puk_required);
                break;
            case TelephonyManager.SIM_STATE_READY:
                strSimState = activity.getString(R.string.network_sim_ready);
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                strSimState = activity.getString(R.string.unknow);
                break;
            default:
                strSimState = activity.getString(R.string.unknow);
                break;
        }
        return strSimState;
    }


    /**
     * Returns what TelephonyManager reports for the currently registered network.
     */
    public static String getOperatorName(TelephonyManager telephonyManager) {
        //获取移动网络服务提供商名称
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Shared between the listener, which writes it, and getSignalStrengthText, which reads it;
     * 1000 means no callback has arrived yet.
     */
    public static int signalDbm = 1000;

    /**
     * Created once when the class loads, so every listen call registers this same instance.
     */
    private static final SignalStrengthListener signalListener = new SignalStrengthListener();


    public static String getSignalStrengthText(TelephonyManager telephonyManager, final Activity activity) {

        // Every call registers the same listener again, so only one is ever registered. The value
        // read below comes from earlier callbacks, not from this registration.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Only the 1000 sentinel is shown as unknown; every other value, including 85, is shown as
        // a number.
        String strSignal = (signalDbm == 1000) ? activity.getString(R.string.unknow) : signalDbm + " dBm";
        // 85 is what ASU 99 converts to in the listener, so that value, like the no-reading 1000, is
        // kept out of the strong band. The bands are: -53 and above strong, -73 to -54 normal,
        // below -73 weak.
        if (signalDbm >= -53 && signalDbm != 85 && signalDbm != 1000) {
            strSignal += " (" + activity.getString(R.string.wifi_strong) + ")";
        } else if (signalDbm >= -73 && signalDbm < -53) {
            strSignal += " (" + activity.getString(R.string.wifi_normal) + ")";
        } else if (signalDbm < -73) {
            strSignal += " (" + activity.getString(R.string.wifi_week) + ")";
        }
        return strSignal;
    }

    private static class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // getGsmSignalStrength reports ASU 0 to 31, or 99 when unknown; the next line converts
            // it by dBm = -113 + 2*ASU, so ASU 31 gives -51 (strong) and ASU 10 gives -93 (weak).
            signalDbm = signalStrength.getGsmSignalStrength();
            signalDbm = -113 + 2 * signalDbm;
        }
    }

    /**
     * The result goes into fillTelephonyInfo's HTML as is, so null appears there as "null".
     */
    public static String getSimSerial(TelephonyManager telephonyManager) {
        return telephonyManager.getSimSerialNumber();
    }
    
    

}
