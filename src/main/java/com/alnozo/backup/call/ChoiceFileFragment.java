/*
 * Lists the backup files in the Cleanify/Call folder on external storage and lets the user inspect
 * or delete one. loadFiles fills two parallel lists, files and fileNames, in the same order, and
 * the ListView shows the names, so a tapped position indexes straight into files. showFileDialog
 * reads the file's header for its entry count and date and offers Cancel, Delete after a
 * confirmation, or Detail, which hands the file name to the hosting RestoreCallLogActivity.
 * Deleting a file removes it from both lists, which keeps the positions aligned. onCreateView
 * assigns listView before calling loadFiles, which needs it.
 */
package com.alnozo.backup.call;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.util.DateFormatter;
import com.alnozo.util.StorageHelper;
import com.alnozo.util.XmlLogStore;
import com.alnozo.widget.TextViewRobotoRegular;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoiceFileFragment extends Fragment {

    private ListView listView;
    private ArrayList<Object> fileNames;
    private List<File> files;
    private ArrayAdapter<Object> adapter;

    /**
     * Scans the folder again on each call and replaces both name lists and the adapter.
     */
    public void loadFiles() {
        files = StorageHelper.listFilesIn(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/Call/");
        // With no files only a toast is shown and the list gets no adapter; files is then empty,
        // so the list has no rows to tap.
        if (files.size() < 1) {
            Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();

        } else {
            // Names are added in the order of files, so list position i shows the name of
            // files.get(i).
            fileNames = new ArrayList<>();
            for (File file : files) {
                fileNames.add(file.getName());
            }
            adapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_list_item_1, fileNames);
            listView.setAdapter(adapter);

        }
    }

    public void showFileDialog(final File file) {
        // The header is parsed before the dialog is built, so its count and date are ready when
        // the text views are filled.
        XmlLogStore.CallLogHeader header = XmlLogStore.readCallLogHeader(file.getPath());
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog; only its buttons dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_file_log);
        TextViewRobotoRegular nameText = (TextViewRobotoRegular) dialog.findViewById(R.id.name);
        TextViewRobotoRegular countText = (TextViewRobotoRegular) dialog.findViewById(R.id.count);
        TextViewRobotoRegular dateText = (TextViewRobotoRegular) dialog.findViewById(R.id.date);
        TextViewRobotoRegular pathText = (TextViewRobotoRegular) dialog.findViewById(R.id.path);

        nameText.setText(file.getName());
        // Concatenating with an empty string hands setText text rather than a number.
        countText.setText(header.count + "");
        dateText.setText(DateFormatter.formatBackupDate(header.date) + "");
        pathText.setText(file.getPath());
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Button deleteButton = (Button) dialog.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.do_you_want_to_delete_these_file));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The file is deleted from storage first, then its name is taken out of
                        // the adapter and the File out of files, so the two lists stay in the same
                        // order for later taps.
                        StorageHelper.deleteFileQuietly(file);
                        adapter.remove(file.getName());
                        files.remove(file);
                        // The list is redrawn without the deleted row, and the info dialog is
                        // closed because its file no longer exists.
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                // Cancel closes only the confirmation and leaves the info dialog open.
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });
        Button detailButton = (Button) dialog.findViewById(R.id.detail);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the fragment to be hosted by RestoreCallLogActivity.
                RestoreCallLogActivity restoreCallLogActivity = (RestoreCallLogActivity) getActivity();
                restoreCallLogActivity.showFileDetail(file.getName());
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_choice_file, container, false);
        listView = (ListView) view.findViewById(R.id.listFile);
        // listView must already be assigned here, because loadFiles sets the adapter on it.
        loadFiles();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to files because fileNames was built in the same order.
                showFileDialog(files.get(position));

            }
        });
        return view;
    }
}
