/*
 * Hosts a two-page ViewPager showing the main fragment and the toolbox fragment. All fragments are
 * created once in onCreate and held in fields. The inner pager adapter reads those fields, so
 * getItem hands out the same instance each time the pager asks for a position.
 */
package com.alnozo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.alnozo.cleanify.R;
import com.alnozo.fragment.MainFragment;
import com.alnozo.fragment.PageSystemApplication;
import com.alnozo.fragment.PageUserApplication;
import com.alnozo.fragment.ToolBoxFragment;

public class FragmentActivityDemo extends AppCompatActivity {

    private ViewPager pager;
    private PageUserApplication userAppsFragment;
    private PageSystemApplication systemAppsFragment;
    private MainFragment mainFragment;
    private ToolBoxFragment toolBoxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_activity_demo);
        pager = (ViewPager) findViewById(R.id.pager);
        mainFragment = new MainFragment();
        toolBoxFragment = new ToolBoxFragment();
        userAppsFragment = new PageUserApplication();
        systemAppsFragment = new PageSystemApplication();
        // The adapter must be set after the fragment fields are assigned, because getItem reads
        // them when the pager first lays out.
        pager.setAdapter(new DemoPagerAdapter(getSupportFragmentManager()));
    }

    class DemoPagerAdapter extends FragmentPagerAdapter {

        public DemoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // getCount returns 2, so the pager only asks for positions 0 and 1; any other position
            // would return null.
            switch (position) {
                case 0:
                    fragment = mainFragment;
                    break;
                case 1:
                    fragment = toolBoxFragment;
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {

            return 2;
        }

    }

}
