/*
 * Asks whether to delete a folder under external storage, named by the "folder" extra, and shows
 * its size and the "name" extra. Yes deletes the folder recursively and closes; No just closes.
 * Before anything is shown, the resolved path must lie inside the external storage directory, or
 * the activity finishes at once.
 */
package com.alnozo.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.alnozo.cleanify.R;
import com.alnozo.util.FileUtil;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;

import java.io.File;
import java.io.IOException;

public class CleanFolderAppRemoved extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleanfolderappremoved_activity);
        // getExtras returns null when the intent carries no extras, so this screen expects to be
        // started with them.
        Bundle bundle = getIntent().getExtras();
        final String folderName = bundle.getString("folder") ;
        final String pathFolder = Environment.getExternalStorageDirectory()+"/"+folderName;
        File folder = new File(pathFolder);
        // Canonical paths resolve ".." and symbolic links before the prefix check, so a folder
        // extra that climbs out of storage is rejected.
        if (!isInsideFolder(Environment.getExternalStorageDirectory(), folder)) {
            finish();
            return;
        }
        long size = StorageHelper.getFolderSize(folder) ;
        ((TextViewRobotoRegular)findViewById(R.id.size)).setText(StorageHelper.formatSize(size));
        String name = bundle.getString("name") ;
        ((TextViewRobotoRegular)findViewById(R.id.name)).setText(name);
        getApplicationContext().getPackageManager();
        ((Button)findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.deleteRecursive(CleanFolderAppRemoved.this,pathFolder);
                finish();
            }
        });
        ((Button)findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A separator is appended to the base so a sibling such as /sdcardX cannot pass as being
     * inside /sdcard. The base itself does not match, and a failure to canonicalise counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
}
