/*
 * Lets the user mark installed user apps as whitelisted and stores the choice in default
 * SharedPreferences under "white_list" as package names, each followed by ";". loadWhiteList reads
 * that string, then on a background thread builds the adapter and app list and marks matching apps
 * as selected. Back on the UI thread it attaches the adapter and shows the count. The adapter
 * receives updateHandler, and each message it gets rewrites the whole stored string from the
 * adapter's current selection. The add action opens AddWhiteListFragment, and pressing back
 * reloads the list from preferences.
 */
package com.alnozo.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.alnozo.adapter.WhiteListAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.fragment.AddWhiteListFragment;
import com.alnozo.model.AppInfo;
import com.alnozo.util.AppUtils;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.ArrayList;

/**
 * Lets the user choose the apps kept in the whitelist
 * <p/>
 *
 */
public class WhiteListActivity extends AppCompatActivity {

    /**
     * App list
     */
    private RecyclerView recyclerView;
    /**
     * Replaced on every loadWhiteList; constructed on the background thread and attached to
     * recyclerView only in onPostExecute.
     */
    private WhiteListAdapter whiteListAdapter;
    private TextViewRobotoRegular countText;
    /**
     * Replaced by the list from AppUtils.getUserApps on each load; its selected flags are the
     * initial state handed to the adapter.
     */
    private ArrayList<AppInfo> installedApps = new ArrayList<>();

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Handler for receiving message data to update the interface
     */
    private Handler updateHandler = new Handler() {
        /*
         * (non-Javadoc)
		 *
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Rebuilds the stored value from scratch instead of editing it. For example, selected
            // apps com.a and com.b give "com.a;com.b;", and no selection stores an empty string.
            StringBuilder whiteListApps = new StringBuilder();
            countText.setText(String.format(getString(R.string.title_whitelist), whiteListAdapter.getSelectedApps().size()));
            for (AppInfo app : whiteListAdapter.getSelectedApps()) {
                whiteListApps.append(app.getPackageName() + ";");
            }
            preferencesEditor.putString("white_list", whiteListApps.toString());
            // commit writes synchronously, so a following loadWhiteList reads the new value.
            preferencesEditor.commit();
        }

        ;
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back either closes the screen or closes AddWhiteListFragment; then the list is read again.
        if (!isFinishing()) loadWhiteList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_white_list);

        recyclerView = (RecyclerView) findViewById(R.id.rvWhiteList);
        countText = (TextViewRobotoRegular) findViewById(R.id.tvCount);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        // Also called after back closes the fragment, so each call rebuilds the adapter and list
        // from the stored string.
        loadWhiteList();
    }

    private void loadWhiteList() {
        // Read on each load and made final so the background task can capture it.
        final String whiteListPref = preferences.getString("white_list", "");
        // Shown in onPreExecute and dismissed in onPostExecute, both of which run on the UI
        // thread.
        final ProgressDialog progressDialog = new ProgressDialog(this);

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage(getString(R.string.scanning));
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                whiteListAdapter = new WhiteListAdapter(updateHandler, WhiteListActivity.this);
                installedApps = AppUtils.getUserApps(WhiteListActivity.this);
                // The leading ";" makes every entry be wrapped in separators. For example, with
                // stored "com.a;com.b;" the text ";com.a;com.b;" contains ";com.a;", but a package
                // "com" would need ";com;" and stays unselected. An empty preference matches
                // nothing.
                for (int i = 0; i < installedApps.size(); i++) {
                    // Marks an app as selected when its name is one of the entries of the stored
                    // string, each of which ends in ";".
                    if ((";" + whiteListPref).contains(";" + installedApps.get(i).getPackageName() + ";"))
                        installedApps.get(i).selected = true;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                progressDialog.dismiss();
                // Hands over the marked list with APP_NAME ordering; the title count is then taken
                // from the adapter's selection.
                whiteListAdapter.setApps(WhiteListActivity.this, installedApps, WhiteListAdapter.WhiteListSortOrder.APP_NAME, "");
                LinearLayoutManager llm = new LinearLayoutManager(WhiteListActivity.this);
                recyclerView.setLayoutManager(llm);
                recyclerView.setAdapter(whiteListAdapter);
                countText.setText(String.format(getString(R.string.title_whitelist), whiteListAdapter.getSelectedApps().size()));
            }
        }.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_white_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Add shows AddWhiteListFragment over the list; back or its apply button closes it.
            case R.id.action_add:
                // Because of addToBackStack, back pops the fragment instead of finishing, and
                // onBackPressed then calls loadWhiteList.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new AddWhiteListFragment()).addToBackStack(null).commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
