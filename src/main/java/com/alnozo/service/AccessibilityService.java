/*
 * While AppState.enabled is set, watches accessibility events from the com.android.settings
 * package and clicks buttons found by their text. Callers set the static firstButtonText and
 * secondButtonText before a run. The first button is clicked if it is enabled; otherwise the
 * service presses Back. The second button is searched for only on events that carry exactly four
 * text items. Each click on the second button increments the static clickTotal and reports the new
 * count to clickListener when one is set.
 */
package com.alnozo.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alnozo.util.AppState;

import java.util.List;

public class AccessibilityService extends android.accessibilityservice.AccessibilityService {

    private static final String TAG = AccessibilityService.class.getSimpleName();

    public static String firstButtonText, secondButtonText, labels[];
    public static int clickTotal = 0;
    /**
     * Static and possibly null; the caller sets it, and clicks are counted only while it is
     * non-null.
     */
    public static ClickCountListener clickListener;
    int retries = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (AppState.enabled) {
            // The null source check comes first because both searches below run on getSource().
            if (event.getSource() != null && event.getPackageName().equals("com.android.settings")) {
                // The text search matches by case-insensitive containment, which is why each
                // result is then filtered by class name.
                List<AccessibilityNodeInfo> buttonNodes = event.getSource().findAccessibilityNodeInfosByText(firstButtonText);
                //check for the class, the text search could return other views
                if (buttonNodes != null && !buttonNodes.isEmpty()) {
                    for (int i = 0; i < buttonNodes.size(); i++) {
                        AccessibilityNodeInfo buttonNode = buttonNodes.get(i);
                        if (buttonNode.getClassName().equals("android.widget.Button")) {
                            if (buttonNode.isEnabled()) {
                                buttonNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            } else {
                                // A disabled button makes the service press Back instead of
                                // waiting on that screen.
                                performGlobalAction(GLOBAL_ACTION_BACK);
                            }
                            // Each matched Button node is recycled once it has been used.
                            buttonNode.recycle();
                        }
                    }
                }
                // Only events whose text list has exactly four entries trigger the search for the
                // second button.
                if (event.getText() != null && event.getText().size() == 4) {
                    buttonNodes = event.getSource().findAccessibilityNodeInfosByText(secondButtonText);
                    if (buttonNodes != null && !buttonNodes.isEmpty()) {
                        for (int i = 0; i < buttonNodes.size(); i++) {
                            AccessibilityNodeInfo buttonNode = buttonNodes.get(i);
                            if (buttonNode.getClassName().equals("android.widget.Button")) {
                                buttonNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                if (clickListener != null) {
                                    // clickTotal counts the clicks of the current run; the overlay
                                    // resets it to 0 when a run starts.
                                    clickListener.onClicksChanged(++clickTotal);
                                }
                                Log.d("action", "click ok");
                            }
                            // Here every node in the list is recycled, whether or not it was a
                            // Button.
                            buttonNode.recycle();

                        }
                    }
                }

            }
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // All event types are requested; the 100 ms notificationTimeout limits events of one type
        // to at most one per 100 ms.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        // FLAG_REPORT_VIEW_IDS makes nodes expose their view resource ids.
        info.flags = AccessibilityServiceInfo.FLAG_REQUEST_TOUCH_EXPLORATION_MODE
                | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        info.notificationTimeout = 100;

        this.setServiceInfo(info);
    }

    public interface ClickCountListener {
        public void onClicksChanged(int count);
    }
}
