/*
 * Settings screen that loads saved values from the default SharedPreferences in onCreate, binds
 * them to checkboxes and labels in onCreateView, and commits each change straight back. onClick
 * dispatches on view id. Toggle rows only flip their checkbox, and the checkbox listeners do the
 * saving; the quick action listener also shows or hides the notification. Picking a language saves
 * its code and list position, then restarts Main. Every row except the temperature one also sends
 * an analytics event whose failures are ignored.
 */
package com.alnozo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.cleanify.R;
import com.alnozo.util.AppUtils;
import com.alnozo.util.LocaleHelper;
import com.alnozo.util.NotificationHelper;
import com.alnozo.ui.AboutActivity;
import com.alnozo.ui.Main;
import com.alnozo.ui.WhiteListActivity;
import com.alnozo.widget.TextViewRobotoRegular;

public class SettingFragment extends Fragment implements View.OnClickListener {

  // UI
  private TextViewRobotoRegular rateText;
  private TextViewRobotoRegular aboutText;
  private TextViewRobotoRegular whiteListText;
  private TextViewRobotoRegular languageText;
  private TextViewRobotoRegular shortcutText;
  private TextViewRobotoRegular tempText;
  private RelativeLayout enableWidgetLayout;
  private RelativeLayout enableSoundLayout;
  private RelativeLayout enableQuickActionLayout;
  private RelativeLayout tempLayout;
  private CheckBox soundCheckBox;
  private CheckBox widgetCheckBox;
  private CheckBox quickActionCheckBox;

  // Language
  public static String[] languageNames =
      {"English", "España", "Indonesia",
          "P\u0443\u0441\u0441\u043a\u0438\u0439 \u044f\u0437\u044b\u043a", "Tiếng Việt"};
  public static String[] languageCodes = {"en", "es", "in", "ru", "vi"};

  private SharedPreferences prefs;
  /**
   * A single editor is shared by every writer here, and each put is followed by commit.
   */
  private SharedPreferences.Editor prefsEditor;

  // Google Tracker
  private Tracker tracker;

  // Current activity
  private Activity activity;

  // Current selected language position
  private int selectedLanguagePos = 0;

  private void showLanguageDialog() {

    new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
        .setTitle(getString(R.string.language))
        .setSingleChoiceItems(languageNames, selectedLanguagePos,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

                // The code is committed before applySavedLanguage reads it back. Only a non-null
                // result saves the position, restarts and closes the dialog; otherwise the new
                // code stays saved, the old position remains, and the dialog stays open.
                prefsEditor.putString("language", languageCodes[which]);
                prefsEditor.commit();

                if (LocaleHelper.applySavedLanguage(getActivity().getApplicationContext()) != null) {
                  prefsEditor.putInt("language_pos", which);
                  prefsEditor.commit();
                  restartMainActivity();
                  dialog.dismiss();
                }
              }
            }).show();
  }

  /**
   * Restart main activity
   */
  private void restartMainActivity() {

    // CLEAR_TOP together with the language extra goes to Main; the current activity is finished
    // before the new one is started.
    Intent intent = new Intent(activity, Main.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("language", true);

    activity.finish();

    startActivity(intent);
  }

  /**
   * Turn on/off notification
   */
  public void setQuickActionEnabled(boolean enable) {
    // The flag is saved first, then the notification is shown or hidden to match it.
    prefsEditor.putBoolean("enable_quick_action", enable);
    prefsEditor.commit();

    if (enable) {
      NotificationHelper.showNotification(activity);
    } else {
      NotificationHelper.hideNotification(activity);
    }
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {

      case R.id.tvLocalization:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Localization")
              .build());
        } catch (Exception e) {
        }

        // Opens a mail chooser addressed to the contact string resource, with a subject string and
        // an empty body.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.contact)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_title));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        break;

      case R.id.tvWhiteList:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting White List")
              .build());
        } catch (Exception e) {
        }

        startActivity(new Intent(activity, WhiteListActivity.class));
        break;

      case R.id.tvLanguage:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Language")
              .build());
        } catch (Exception e) {
        }

        showLanguageDialog();
        break;

      case R.id.enableQuickAction:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Turn On Show Notification")
              .build());
        } catch (Exception e) {
        }

        // Toggle rows only invert their checkbox; the listener set in onCreateView saves the
        // value, so a row click and a direct checkbox tap take the same path.
        boolean enableQuickAction = quickActionCheckBox.isChecked();
        quickActionCheckBox.setChecked(!enableQuickAction);
        break;

      case R.id.enablesound:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Turn Off Sound")
              .build());
        } catch (Exception e) {
        }

        boolean sound = soundCheckBox.isChecked();
        soundCheckBox.setChecked(!sound);
        break;

      case R.id.enableWidget:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Enable Widget")
              .build());
        } catch (Exception e) {
        }

        boolean widget = widgetCheckBox.isChecked();
        widgetCheckBox.setChecked(!widget);
        break;

      case R.id.tvShortCut:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Shortcut")
              .build());
        } catch (Exception e) {
        }

        AppUtils.createShortcuts(getActivity());
        break;

      case R.id.tvRate:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Rate")
              .build());
        } catch (Exception e) {
        }

        // Rate opens the store page built from this app's package name; share sends that same
        // address as text.
        String marketUrl =
            "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        AppUtils.openUrl(getActivity(), marketUrl);
        break;

      case R.id.tvShare:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Share")
              .build());
        } catch (Exception e) {
        }

        String message =
            "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        AppUtils.shareText(getActivity(), message);
        break;

      case R.id.tvFeedback:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting Feedback")
              .build());
        } catch (Exception e) {
        }

        AppUtils.sendFeedbackEmail(getActivity());
        break;

      case R.id.tvAbout:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Setting About")
              .build());
        } catch (Exception e) {
        }

        startActivity(new Intent(activity, AboutActivity.class));
        break;

      case R.id.temp:

        // Unlike the other rows, no analytics event is sent. The chosen label is saved under
        // temperature and shown at once; onCreateView reads the same key with °C as default.
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = {"°C", "°F"};
        b.setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            prefsEditor.putString("temperature", (String) items[which]);
            prefsEditor.commit();
            tempText.setText((String) items[which]);
          }
        });
        b.show();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Assumes the fragment is attached when onCreate runs; the tracker comes from the application
    // object.
    activity = getActivity();
    tracker = ((MyApplication) activity.getApplication()).getTracker();

    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    prefsEditor = prefs.edit();
    selectedLanguagePos = prefs.getInt("language_pos", 0);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.layout_setting, container, false);

    rateText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvRate);
    aboutText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvAbout);
    TextViewRobotoRegular shareText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvShare);
    TextViewRobotoRegular feedback = (TextViewRobotoRegular) rootView.findViewById(R.id.tvFeedback);
    TextViewRobotoRegular tvLocalization = (TextViewRobotoRegular) rootView.findViewById(R.id.tvLocalization);
    shareText.setOnClickListener(this);
    feedback.setOnClickListener(this);
    tvLocalization.setOnClickListener(this);
    rateText.setOnClickListener(this);
    aboutText.setOnClickListener(this);
    whiteListText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvWhiteList);
    whiteListText.setOnClickListener(this);

    languageText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvLanguage);
    languageText.setOnClickListener(this);

    shortcutText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvShortCut);
    shortcutText.setOnClickListener(this);

    tempText = (TextViewRobotoRegular) rootView.findViewById(R.id.tvTemp);

    enableWidgetLayout = (RelativeLayout) rootView.findViewById(R.id.enableWidget);
    enableSoundLayout = (RelativeLayout) rootView.findViewById(R.id.enablesound);
    tempLayout = (RelativeLayout) rootView.findViewById(R.id.temp);
    enableQuickActionLayout = (RelativeLayout) rootView.findViewById(R.id.enableQuickAction);

    enableWidgetLayout.setOnClickListener(this);
    enableSoundLayout.setOnClickListener(this);
    enableQuickActionLayout.setOnClickListener(this);
    tempLayout.setOnClickListener(this);

    soundCheckBox = (CheckBox) rootView.findViewById(R.id.cbSound);
    widgetCheckBox = (CheckBox) rootView.findViewById(R.id.cbWidget);
    quickActionCheckBox = (CheckBox) rootView.findViewById(R.id.cbQuickAction);

    // Defaults: sound on, widget off, quick action on. These values are set before the listeners
    // are attached, so restoring them neither writes preferences back nor toggles the
    // notification.
    soundCheckBox.setChecked(prefs.getBoolean("enable_sound", true));
    widgetCheckBox.setChecked(prefs.getBoolean("enable_widget", false));
    quickActionCheckBox.setChecked(prefs.getBoolean("enable_quick_action", true));

    widgetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefsEditor.putBoolean("enable_widget", isChecked);
        prefsEditor.commit();
      }
    });

    soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefsEditor.putBoolean("enable_sound", isChecked);
        prefsEditor.commit();
      }
    });

    quickActionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unlike the other two checkboxes, this one also updates the notification.
        setQuickActionEnabled(isChecked);
      }
    });

    tempText.setText(prefs.getString("temperature", "°C"));

    return rootView;
  }


  @Override
  public void onResume() {
    super.onResume();

    try {
      // Set screen name.
      String name = this.getClass().getName();
      // Reports a screen view named after this fragment's class on every resume; failures are
      // ignored.
      tracker.setScreenName(name);
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    } catch (Exception e) {

    }
  }


}
