/*
 * Nothing else here changes the screen. The file list is added once, and showFileDetail moves to a
 * file's calls. It passes the chosen name to a new RestoreCallLogFragment under the argument key
 * "name", then swaps the container's content.
 */
package com.alnozo.backup.call;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alnozo.cleanify.R;

/**
 * Call log restore screen, started for result by LogCallActivity. It first shows the backup files
 * (ChoiceFileFragment); a file's Detail replaces them with that file's calls
 * (RestoreCallLogFragment), which restores the checked ones and finishes with RESULT_OK.
 */
public class RestoreCallLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_call);
        // When the activity is recreated, the fragment manager restores its fragments itself, so
        // adding again would stack a second file list over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ChoiceFileFragment()).commit();
        }
    }

    /**
     * Shows the calls of the backup file with this name inside the Cleanify/Call folder.
     */
    public void showFileDetail(String fileName) {
        RestoreCallLogFragment fragment = new RestoreCallLogFragment();
        Bundle args = new Bundle();
        args.putString("name", fileName);
        fragment.setArguments(args);
        // The back-stack entry makes the back key return to the file list instead of closing the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
