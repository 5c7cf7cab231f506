/*
 * Shows a list of apps with check boxes and adds the checked ones to the "white_list" preference.
 * onCreate opens the default preferences and an editor. onCreateView fills appList through
 * AppLoader.loadApps, shows it through a FileAdapter in a RecyclerView and wires the apply button.
 * On apply, each checked name not yet stored is appended to the stored string, the result is
 * committed, and the screen is left through onBackPressed.
 */
package com.alnozo.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnozo.adapter.FileAdapter;
import com.alnozo.cleanify.R;
import com.alnozo.file.data.FileEntry;
import com.alnozo.file.data.AppLoader;
import com.alnozo.ui.WhiteListActivity;

import java.util.ArrayList;

public class AddWhiteListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<FileEntry> appList = new ArrayList<>();
    private FileAdapter adapter;
    private FloatingActionButton applyButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private WhiteListActivity whiteListActivity;
    private ArrayList<FileEntry> selectedApps = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept only when it is a WhiteListActivity; with any other host this field
        // stays null.
        if(getActivity() instanceof WhiteListActivity) whiteListActivity = ((WhiteListActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is made here and reused by every apply click.
        editor = preferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_add_white_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.rvAllApps);
        // The returned list replaces appList, and the adapter and the apply handler share that one
        // list, so the check marks set in the list are what the handler reads.
        appList = AppLoader.loadApps(appList, getActivity());

        adapter = new FileAdapter(appList, handler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        applyButton = (FloatingActionButton)root.findViewById(R.id.btnApply);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored form is names each followed by ';', e.g. "com.a;com.b;"; a missing
                // key starts from an empty string.
                String rawValue = preferences.getString("white_list", "");
                StringBuilder buffer = new StringBuilder(rawValue);

                for(FileEntry fileEntry: appList)
                {
                    // The leading ';' lets the first stored name match too and stops partial names
                    // from matching: with "com.a;com.b;", the name "com.b" finds ";com.b;" and is
                    // skipped, while "b" finds no ";b;" and is appended.
                    if(fileEntry.checked)
                    {
                        selectedApps.add(fileEntry);
                        // Names already among the entries of the string read before this click
                        // are not appended again, so applying twice leaves one entry.
                        if(!(";" + rawValue).contains(";" + fileEntry.getPackageName() + ";"))
                            buffer.append(fileEntry.getPackageName() + ";");
                    }
                }


                editor.putString("white_list", buffer.toString());
                // commit writes synchronously, so the list is stored before the next line leaves
                // the screen.
                editor.commit();

                getActivity().onBackPressed();
            }
        });

        return root;

    }
}
