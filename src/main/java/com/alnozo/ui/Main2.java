/*
 * Shows the same pager layout as Main with three pages, ordered toolbox, main and settings, but
 * without an indicator, ads, a rating prompt or start-page extras.
 */
package com.alnozo.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.alnozo.cleanify.R;
import com.alnozo.fragment.MainFragment;
import com.alnozo.fragment.SettingFragment;
import com.alnozo.fragment.ToolBoxFragment;

public class Main2 extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ViewPager viewPager;

    private MainFragment mainFragment;
    private ToolBoxFragment toolBoxFragment;


    private SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();



        viewPager = (ViewPager) findViewById(R.id.pagerMain);


        // These two instances are not handed to the pager; getItem builds fresh ones for positions
        // 0 and 1.
        mainFragment = new MainFragment();

        toolBoxFragment = new ToolBoxFragment();


        settingFragment = new SettingFragment();


        // A limit of 3 covers all three pages, so none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(new Main2PagerAdapter(getSupportFragmentManager()));


    }
    class Main2PagerAdapter extends FragmentPagerAdapter {

        public Main2PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is stored yet for a
            // position, so new instances are made at that point. Position 2 returns the settings
            // fragment kept from onCreate.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ToolBoxFragment();
                    break;
                case 1:
                    fragment = new MainFragment();
                    break;
                case 2:
                    fragment=settingFragment;
                    break;

                default:
                    break;
            }

            return fragment;
        }



    }

}
