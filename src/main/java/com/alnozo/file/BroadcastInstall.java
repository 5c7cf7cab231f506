/*
 * The three extras are read once in onCreate and fill the name and size views. Both buttons end in
 * finish. The path is held in a final local so the Yes listener deletes exactly the file the
 * intent named.
 */
package com.alnozo.file;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.alnozo.cleanify.R;
import com.alnozo.util.FileUtil;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;

/**
 * Opened after an app is installed while its APK file lies on storage: shows the app's name and
 * the APK's size (the "name" and "size" extras) and offers to delete the file named by the "path"
 * extra. Yes deletes it and closes, No just closes.
 */
public class BroadcastInstall extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_install);
        // getExtras is used without a null check, so the activity expects to be started with
        // extras. getLong gives 0 for a missing size, which then shows as zero bytes.
        Bundle bundle = getIntent().getExtras();
        // Final so the anonymous Yes listener below can capture it.
        final String path = bundle.getString("path");
        ((TextViewRobotoRegular) findViewById(R.id.name)).setText(bundle.getString("name"));
        ((TextViewRobotoRegular) findViewById(R.id.size)).setText(StorageHelper.formatSize(bundle.getLong("size")));
        ((Button) findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted before the activity finishes, on the main thread, inside the
                // click.
                FileUtil.deleteFile(BroadcastInstall.this, path);
                finish();
            }
        });
        ((Button) findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
