/*
 * On create it enables the up arrow when an action bar exists, then fills two text views. One gets
 * the application label; the other gets the version name inserted into the about_version string.
 * If the package manager cannot find this app's own package, the version text is left empty.
 * Selecting the home item finishes the activity, and other items go to the default handling.
 */
package com.alnozo.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alnozo.cleanify.R;
import com.alnozo.widget.TextViewRobotoRegular;

/**
 * About screen: the app's name and version as the package manager reports them. The up arrow and
 * back both close it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Themes without an action bar return null here, so the up arrow is then skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextViewRobotoRegular nameText = (TextViewRobotoRegular) findViewById(R.id.tvAppName);
        TextViewRobotoRegular versionText = (TextViewRobotoRegular) findViewById(R.id.tvVersion);
        PackageManager pm = getPackageManager();
        // The label comes from the application info, so it follows the current locale's resources.
        nameText.setText(getApplicationInfo().loadLabel(pm));
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionText.setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The about_version text is dropped entirely rather than shown without a number.
            versionText.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
