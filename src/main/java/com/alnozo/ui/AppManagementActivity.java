/*
 * Shows a two-tab screen of user and system applications. onCreate sets up the toolbar with an up
 * arrow and loads a banner ad into its container. It then gives a FragmentPagerAdapter to the
 * ViewPager, and the tab strip builds its tabs from that pager's adapter. The adapter creates one
 * fragment of each kind up front and hands back those same instances by position. The up arrow
 * finishes the activity.
 */
package com.alnozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.alnozo.ads.AdManager;
import com.alnozo.cleanify.R;
import com.alnozo.fragment.PageSystemApplication;
import com.alnozo.fragment.PageUserApplication;

public class AppManagementActivity extends AppCompatActivity{
    private Toolbar toolbar;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_management);
        toolbar= (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_appmanager));
        // The banner is loaded after setContentView because findViewById needs the inflated layout
        // to find the ad container.
        AdManager adManager = new AdManager(AppManagementActivity.this);
        RelativeLayout adscontainer = (RelativeLayout) findViewById(R.id.layout_ads_main_screen_nl);
        adManager.loadBanner(adscontainer);

        viewPager = (ViewPager) findViewById(R.id.pager);
        AppPagerAdapter adapter = new AppPagerAdapter(getSupportFragmentManager());

        // The adapter is set before the tab strip is bound, because setViewPager reads the page
        // count and titles from the pager's adapter.
        viewPager.setAdapter(adapter);
        // Bind the tabs to the ViewPager
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow closes this screen, and the call still goes on to the superclass below.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both fragments are built once, when the adapter is constructed, so getItem never creates a
     * new fragment and always returns one of these two.
     */
    public class AppPagerAdapter extends FragmentPagerAdapter {
        private PageUserApplication userPage = new PageUserApplication();
        private PageSystemApplication systemPage = new PageSystemApplication();


        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages to match the two cases in getItem and getPageTitle;
            // for any other position both of them return null.
            return 2;
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = userPage;
                    break;
                case 1:
                    fragment = systemPage;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_user_application);
                case 1:
                    return getString(R.string.title_system_application);
            }
            return null;
        }


    }
}
