/*
 * Shows log pages in a ViewPager with a tab strip, opening at the page index passed in the
 * starting intent. On API 19 and above the pager adapter reduces the page count to one and hides
 * the tab strip. Closing with back always reports RESULT_OK to the caller, while the up arrow only
 * finishes.
 */
package com.alnozo.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.cleanify.R;
import com.alnozo.fragment.LogSmsFragment;

public class LogCall_SmsActivity extends AppCompatActivity {
    private ViewPager pager;
    private PagerTabStrip tabStrip;
    /**
     * Because this count is static, once an adapter lowers it to 1 it stays 1 for later instances
     * in the same process.
     */
    private static int pageCount=2;

    private int currentIndex = -1;

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the calling activity receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No toolbar is set here, so this relies on the activity theme supplying an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_log_call__sms);
        pager = (ViewPager)findViewById(R.id.pager);
        tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip);
        // The adapter constructor reads tabStrip, so it must be built after tabStrip is found.
        LogPagerAdapter adapter = new LogPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        try {
            // The index defaults to 0. ViewPager clamps an out-of-range index to the last page, so
            // asking for 1 when there is a single page opens page 0.
            currentIndex = getIntent().getIntExtra("index", 0);
            pager.setCurrentItem(currentIndex);
        }
        catch (Exception e){
            //do nothing
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        // Returning true consumes every item without passing it to the superclass.
        return true;
    }

    class LogPagerAdapter extends FragmentPagerAdapter{
        LogCallActivity callLogActivity;
        LogSmsFragment smsFragment;

        public LogPagerAdapter(FragmentManager fm) {
            super(fm);
            // On API 19 and above only one page is offered and the tab strip is hidden.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                pageCount=1;
                tabStrip.setVisibility(View.GONE);
            }
            callLogActivity = new LogCallActivity();
            smsFragment = new LogSmsFragment();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Whatever the position, the SMS fragment instance is returned.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = smsFragment;
                    break;
                case 1:
                    fragment = smsFragment;
                    break;
                default:
                    fragment = smsFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position){
            // Positions 0 and 1 get fixed titles, and any other position gets an empty label.
            // These titles appear only while the tab strip is visible.
            String label = "";
            switch (position) {
                case 0:
                    label = "Call Log";
                    break;
                case 1:
                    label = "Sms Log";
                    break;
            }
            return label;
        }

    }
}
