/*
 * Shows the first-run screen with a terms text whose links can be tapped. Pressing start opens
 * Main, records not_first so the splash screen skips this screen next time, asks the launcher for
 * a home screen shortcut and closes.
 */
package com.alnozo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;

import com.alnozo.cleanify.R;
import com.alnozo.widget.TextViewRobotoLight;

public class StartActivity extends AppCompatActivity {

	private Button startButton;
	private TextViewRobotoLight termsText;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		setContentView(R.layout.activity_start);

		startButton = (Button) findViewById(R.id.btnStart);
		termsText = (TextViewRobotoLight) findViewById(R.id.dieukhoan);
		// Lets links in the terms text respond to taps.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(StartActivity.this,
						Main.class));
				// commit writes synchronously, so the flag is stored before finish runs.
				prefsEditor.putBoolean("not_first", true);
				prefsEditor.commit();
				Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
						.fromContext(StartActivity.this, R.drawable.ic_shortcut);

				// Ask the launcher to add a home screen shortcut
				Intent intent = new Intent();
				// The shortcut opens TranperentActivity in a new task and clears any activities
				// above it if it is already running.
				Intent shortcutIntent = new Intent(StartActivity.this, TranperentActivity.class);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_boot));
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

				getApplicationContext().sendBroadcast(intent);
				// Closing here keeps the back button in Main from returning to this screen.
				finish();

			}
		});

	}

}
