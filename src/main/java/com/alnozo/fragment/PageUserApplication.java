/*
 * Lists the user-installed apps with their storage sizes and lets the user back up or uninstall a
 * checked subset. onCreateView wires the views and starts AppScanTask while a progress dialog
 * shows. The task fetches the app list, asks for each package's size through a PackageManager
 * method found by reflection, and waits on a latch until every size callback has arrived; it then
 * builds the UserAppAdapter and the totals. The adapter reports check changes through the handler,
 * which recomputes the selection and slides the bottom bar in or out. Backup and uninstall both go
 * through showConfirmDialog, which reads the shared selectedApps field.
 */
package com.alnozo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.adapter.UserAppAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;
import com.alnozo.widget.TextViewSize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class PageUserApplication extends Fragment implements View.OnClickListener {

  /**
   * Filled on the background thread by scanPackages and read on the main thread once the task
   * finishes; it stays null if getUserApps returns null.
   */
  private ArrayList<AppInfo> allApps;

  // List view
  private RecyclerView appList;

  // UI
  private TextViewSize countApp;
  private TextViewSize countAppChecked;
  private TextViewSize sizeSelected;
  private TextViewSize totalSize;

  private Button btnBackup;
  private Button btnUninstall;
  private LinearLayout bottomBar;

  private TextViewRobotoRegular appNameScan;

  private Dialog dialog;
  private int selectedCount = 0;

  private UserAppAdapter adapter;
  /**
   * Refreshed only by the handler from adapter.getCheckedApps(); the confirm dialog, its list
   * adapter and both button actions read this field as last reported.
   */
  private ArrayList<AppInfo> selectedApps;
  private Activity activity;

  // ProgressDialog
  private ProgressDialog progressDialog;

  // Google Tracker
  private Tracker tracker;

  // Handler
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Every message, whatever it carries, triggers a full recount from the adapter: three
      // checked apps of 10 MB, 5 MB and 1 MB give a count of 3 and a 16 MB total before
      // formatting.
      selectedApps = adapter.getCheckedApps();
      selectedCount = selectedApps.size();

      countAppChecked.setText("" + selectedCount);
      long size = 0;

      for (AppInfo appInfo : selectedApps) {
        size += appInfo.getSize();
      }

      sizeSelected.setText(StorageHelper.formatSize(size));

      // The bar slides down by its own height before hiding when nothing is checked, and slides up
      // from that offset when the first app is checked. The visibility checks stop repeated
      // messages from restarting the 200 ms animation.
      if (selectedCount <= 0) {
        if (bottomBar.getVisibility() != View.GONE) {
          TranslateAnimation anim = new TranslateAnimation(0, 0, 0, bottomBar.getHeight());
          anim.setDuration(200);
          bottomBar.startAnimation(anim);
          bottomBar.setVisibility(View.GONE);
        }
      } else {
        if (bottomBar.getVisibility() != View.VISIBLE) {
          TranslateAnimation anim = new TranslateAnimation(0, 0, bottomBar.getHeight(), 0);
          anim.setDuration(200);
          bottomBar.startAnimation(anim);
          bottomBar.setVisibility(View.VISIBLE);
        }
      }
    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.layout_application_manager, container, false);
    activity = getActivity();

    tracker = ((MyApplication) activity.getApplication()).getTracker();

    appList = (RecyclerView) rootView.findViewById(R.id.listView);
    countApp = (TextViewSize) rootView.findViewById(R.id.countApp);
    countAppChecked = (TextViewSize) rootView.findViewById(R.id.countAppChecked);
    btnBackup = (Button) rootView.findViewById(R.id.btnBackup);
    appNameScan = (TextViewRobotoRegular) rootView.findViewById(R.id.appNameScan);

    btnUninstall = (Button) rootView.findViewById(R.id.btnUninstall);
    bottomBar = (LinearLayout) rootView.findViewById(R.id.btn);
    totalSize = (TextViewSize) rootView.findViewById(R.id.totalSize);
    sizeSelected = (TextViewSize) rootView.findViewById(R.id.sizeSelected);
    btnUninstall.setOnClickListener(this);
    btnBackup.setOnClickListener(this);

    // THREAD_POOL_EXECUTOR lets the scan run alongside other AsyncTasks instead of queuing on the
    // serial default. The dialog is created after the task starts, so onScanFinished checks it for
    // null and isShowing before dismissing.
    new AppScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage(getString(R.string.scanning));
    progressDialog.show();

    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    int menuId = R.menu.application_menu;
    // Uses the activity field, which onCreateView assigns.
    activity.getMenuInflater().inflate(menuId, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    switch (item.getItemId()) {
      // Each sort case sends an analytics event, ignoring any failure, then sorts only if the scan
      // has finished and created the adapter; before that the choice has no effect. The method
      // returns true for every item.
      case R.id.action_sort_name:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("action_sort_name")
              .build());
        } catch (Exception e) {
        }

        if (adapter != null) {
          adapter.sortBy(UserAppAdapter.SortMode.APP_NAME);
        }
        break;
      case R.id.action_sort_size:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("action_sort_size")
              .build());
        } catch (Exception e) {
        }

        if (adapter != null) {
          adapter.sortBy(UserAppAdapter.SortMode.APP_SIZE);
        }
        break;
      case R.id.action_sort_date:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("action_sort_date")
              .build());
        } catch (Exception e) {
        }

        if (adapter != null) {
          adapter.sortBy(UserAppAdapter.SortMode.APP_DATE);
        }
        break;
    }

    return true;
  }

  /**
   * Type 0 selects the backup title; any other value selects the uninstall title. Both titles are
   * formatted with the number of selected apps. The dialog is kept in a field so the caller's OK
   * listener can dismiss it.
   */
  public void showConfirmDialog(final int type, View.OnClickListener listener) {

    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.dialog_uninstall_application);
    final ListView dialogList = (ListView) dialog.findViewById(R.id.listApp);

    long totalSize = 0;
    for (AppInfo appInfo : selectedApps) {
      totalSize += appInfo.getSize();
    }

    ((TextViewSize) dialog.findViewById(R.id.size)).setText(StorageHelper.formatSize(totalSize));
    if (type == 0) {

      ((TextViewRobotoRegular) dialog.findViewById(R.id.title))
          .setText(String.format(getString(R.string.backup_apps), selectedApps.size()));

    } else {
      ((TextViewRobotoRegular) dialog.findViewById(R.id.title))
          .setText(String.format(getString(R.string.uninstall_apps), selectedApps.size()));
    }

    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
    btnOk.setOnClickListener(listener);

    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    // AppListAdapter reads selectedApps directly, so the rows match the selection used for the
    // title and size.
    dialogList.setAdapter(new AppListAdapter(activity));
    dialog.show();
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.btnBackup:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Backup APK")
              .build());
        } catch (Exception e) {
        }

        // Backup exports each selected APK on a background thread and clears its selected flag
        // there; the toast and adapter refresh run in onPostExecute on the main thread.
        showConfirmDialog(0, new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            dialog.dismiss();

            new AsyncTask<Void, Void, Void>() {
              @Override
              protected void onPreExecute() {
                super.onPreExecute();
                Toast.makeText(activity, activity.getString(R.string.start_backup), Toast.LENGTH_SHORT)
                    .show();
              }

              @Override
              protected Void doInBackground(Void... voids) {
                // backup apk
                for (AppInfo appInfo : selectedApps) {
                  AppUtils.exportApk(appInfo.getPackageName(), activity);
                  appInfo.selected = false;
                }
                return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Toast.makeText(activity, String.format(activity.getString(R.string.end_backup),
                    selectedApps.size(), "/Cleanify/APK/"), Toast.LENGTH_LONG).show();
                adapter.notifyDataSetChanged();
              }
            }.execute();
          }
        });
        break;
      case R.id.btnUninstall:

        try {
          tracker.send(new HitBuilders.EventBuilder()
              .setCategory("Action")
              .setAction("Uninstall APK")
              .build());
        } catch (Exception e) {
        }

        // Uninstall requests removal of each selected app on the main thread, clearing its flag
        // and refreshing the adapter after every app.
        showConfirmDialog(1, new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            dialog.dismiss();
            // uninstall apk
            for (AppInfo appInfo : selectedApps) {
              AppUtils.uninstallApp(activity, appInfo.getPackageName());
              appInfo.selected = false;
              adapter.notifyDataSetChanged();
            }
          }
        });
        break;
    }

  }

  /**
   * Count and rows come from selectedApps rather than the ArrayAdapter's own storage, so no items
   * are ever added to it.
   */
  class AppListAdapter extends ArrayAdapter<AppInfo> {

    public AppListAdapter(Context context) {
      super(activity, R.layout.item_app_uninstall_dialog);
    }

    @Override
    public int getCount() {
      return selectedApps.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View rootView = View.inflate(activity, R.layout.item_app_uninstall_dialog, null);

      TextViewRobotoRegular name = (TextViewRobotoRegular) rootView.findViewById(R.id.name);
      // Rows show the package name, not a display label.
      name.setText(selectedApps.get(position).getPackageName());

      TextViewSize size = (TextViewSize) rootView.findViewById(R.id.size);
      size.setText(StorageHelper.formatSize(selectedApps.get(position).getSize()));
      return rootView;
    }
  }

  /**
   * Each AsyncTask callback delegates to a named method: scanPackages runs on the worker thread,
   * while onScanProgress and onScanFinished run on the main thread.
   */
  class AppScanTask extends AsyncTask<Void, String, Void> {

    protected Void scanPackages(Void... params) {

      // The static callback forwards each label reported while getUserApps runs through
      // publishProgress, so the name being scanned appears in appNameScan on the main thread.
      AppUtils.listener = new AppUtils.LabelCallback() {
        @Override
        public void onValueReceived(String value) {
          publishProgress(value);
        }
      };

      allApps = AppUtils.getUserApps(getActivity());

      if (allApps != null) {

        // The count starts at one per app and each size callback counts down once, so with 40 apps
        // await returns only after all 40 callbacks.
        final CountDownLatch latch = new CountDownLatch(allApps.size());

        try {

          PackageManager pm = activity.getPackageManager();
          // The method is looked up on the PackageManager's runtime class. If lookup or invoke
          // throws, the catch ends the scan without waiting and with sizes left unset.
          Method getPackageSizeInfo =
              pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

          for (int i = 0; i < allApps.size(); i++) {

            // The final copy of i lets each observer write into its own AppInfo.
            final int index = i;
            getPackageSizeInfo.invoke(pm, allApps.get(index).getPackageName(),
                new IPackageStatsObserver.Stub() {
                  @Override
                  public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {

                    // Sums all eight code, data, cache, OBB and media fields; the succeeded flag
                    // is not consulted.
                    long totalSize = stats.codeSize +
                        stats.dataSize +
                        stats.cacheSize +
                        stats.externalObbSize +
                        stats.externalMediaSize +
                        stats.externalCodeSize +
                        stats.externalCacheSize +
                        stats.externalDataSize;

                    allApps.get(index).setSize(totalSize);

                    synchronized (latch) {
                      latch.countDown();
                    }
                  }
                });
          }

          // Blocks only the worker thread, which keeps onPostExecute from running before every
          // size is set.
          latch.await();

        } catch (Exception e) {

        }
      }

      return null;
    }

    /**
     * Only the first published value is shown.
     */
    protected void onScanProgress(String... appNames) {
      super.onProgressUpdate(appNames);
      appNameScan.setText(appNames[0]);
    }

    /**
     * The adapter receives the handler, so checkbox changes reach handleMessage. The list starts
     * sorted by name. Any exception here, including a null allApps, is caught before the progress
     * dialog is dismissed.
     */
    protected void onScanFinished(Void result) {
      try {

        super.onPostExecute(result);

        adapter = new UserAppAdapter(handler, getActivity());
        adapter.setApps(getActivity(), allApps,
            UserAppAdapter.SortMode.APP_NAME, "");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        appList.setLayoutManager(linearLayoutManager);
        appList.setAdapter(adapter);

        countApp.setText("" + allApps.size());
        appNameScan.setText(getString(R.string.totalApp));
        long totalSizeApp = 0;

        // Like the handler's selected size, this total uses getSize.
        for (AppInfo appInfo : allApps) {
          totalSizeApp += appInfo.getSize();
        }

        totalSize.setVisibility(View.VISIBLE);
        sizeSelected.setVisibility(View.VISIBLE);
        totalSize.setText(StorageHelper.formatSize(totalSizeApp));

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

      } catch (Exception e) {
      }
    }


    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(String... appNames) {
      onScanProgress(appNames);
    }

    @Override
    protected Void doInBackground(Void... params) {
      return scanPackages(params);
    }

    @Override protected void onPostExecute(Void result) {
      onScanFinished(result);
    }
  }

}
