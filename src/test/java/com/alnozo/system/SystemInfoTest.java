/*
 * Checks the system information screen against device values set through Robolectric shadows.
 * setUp fills in phone state, battery, SIM and Android ID, and each test sets build tags; the
 * first test also sets a Wi-Fi connection. The first test reads every section and checks that the
 * uptime refresh runs while the activity is resumed and stops after pause. It also checks that
 * tapping a value copies it to the clipboard and toasts it, and that Home finishes the screen. The
 * second test checks the fallbacks when there is no Wi-Fi and the rooted reading from test-keys
 * tags.
 */
package com.alnozo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.systeminfo.SystemInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/** Job 32: the system information screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest extends SystemTestBase {

    @Before
    public void setUp() {
        // The phone's part: phone-state permission, the battery, the SIM and the Android ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        battery(80);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM serial and device ID return in the first test's copy-on-tap loop, which expects
        // them verbatim.
        shadowOf(tm).setSimSerialNumber("8984001");
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setNetworkOperatorName("Carrier");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The Android ID is written to secure settings so that the screen's read of ANDROID_ID
        // finds this exact value to display and copy.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private SystemInfoActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEverySectionRefreshesWhileShownAndCopiesTappedValues() throws Exception {
        // Release-keys tags are expected to read as not rooted; the second test uses test-keys to
        // get the rooted reading.
        ShadowBuild.setTags("release-keys");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setNetworkId(3);
        shadowOf(wifi).setSSID("HomeNet");
        // An RSSI of -60 dBm is expected to carry the wifi_normal label.
        shadowOf(wifi).setRssi(-60);
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf(wifi).setMacAddress("a4:5e:60:e2:11:07");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        ActivityController<SystemInfoActivity> controller =
                Robolectric.buildActivity(SystemInfoActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The expected core count is the JVM's availableProcessors, so the check holds on any
        // host.
        assertEquals(Runtime.getRuntime().availableProcessors() + "", text(R.id.chipset_cpu_cores));
        assertEquals("80", text(R.id.battery_level));
        assertEquals("4100 mV", text(R.id.battery_volate));
        assertEquals("Li-ion", text(R.id.battery_technology));
        assertFalse(text(R.id.screen_resolution).isEmpty());
        assertEquals("Carrier", text(R.id.network_operator));
        assertEquals(activity.getString(R.string.network_sim_ready), text(R.id.network_sim));
        assertEquals("-60 dBm (" + activity.getString(R.string.wifi_normal) + ")", text(R.id.wifi_signal));
        assertEquals("HomeNet", text(R.id.wifi_name));
        assertEquals("72 Mbps", text(R.id.wifi_speed));
        // trim allows for spaces around the displayed MAC address.
        assertEquals("a4:5e:60:e2:11:07", text(R.id.wifi_mac_address).trim());
        assertEquals(System.getProperty("java.vm.version"), text(R.id.jvm_version));
        assertFalse(text(R.id.android_os_version).isEmpty());
        assertEquals(android.os.Build.MANUFACTURER, text(R.id.device_manufacturer));
        assertEquals(activity.getString(R.string.device_root_not), text(R.id.device_root));

        // Uptime refreshes every second while shown, and stops once the screen pauses.
        TextView uptime = activity.findViewById(R.id.device_uptime);
        uptime.setText("x");
        // A changed text proves the periodic refresh ran at least once while the activity was
        // resumed.
        waitFor(() -> !"x".contentEquals(uptime.getText()));
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        uptime.setText("x");
        // This loop runs about thirty rounds, each advancing the looper 100 ms, which is roughly
        // three seconds of looper time and well past the one-second refresh. The text staying "x"
        // shows that nothing refreshes after pause.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals("x", uptime.getText().toString());

        // Tapping a value copies it, without any label, and toasts it.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // ids and values are paired by index; the values come from setUp and from the Wi-Fi
        // address above.
        int[] ids = {R.id.network_sim_serial, R.id.wifi_ipaddress, R.id.device_emei, R.id.device_android_id};
        String[] values = {"8984001", "192.168.1.23", "356938035643809", "9774d56d682e549c"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(values[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
            // The toast text must end with the copied value; its prefix is not checked.
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(values[i]));
        }

        // The up arrow closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWifiEveryWifiValueIsUnknownAndTestKeysReadAsRooted() {
        ShadowBuild.setTags("test-keys");
        // No connection info is set in this test, so every Wi-Fi field is expected to show the
        // unknow string.
        activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();

        String unknown = activity.getString(R.string.unknow);
        for (int id : new int[]{R.id.wifi_signal, R.id.wifi_name, R.id.wifi_ipaddress, R.id.wifi_speed,
                R.id.wifi_mac_address}) {
            assertEquals(unknown, text(id).trim());
        }
        assertEquals(activity.getString(R.string.device_rooted), text(R.id.device_root));
    }
}
