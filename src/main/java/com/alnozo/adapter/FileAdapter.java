/*
 * RecyclerView adapter that shows FileEntry rows with an icon, a name and a checkbox. Checkbox
 * changes are written back into the entry's checked flag, and when a Handler was given, an empty
 * message with what = 1 is posted so the owning screen can react. Tapping a row opens the system
 * app-details settings screen, using the entry's path as the package name.
 */
package com.alnozo.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.file.data.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FileEntry> files;
    private Handler handler;

    /**
     * The list passed in is kept by reference, so the caller and the adapter share it. The empty
     * list created first is replaced straight away.
     */
    public FileAdapter(ArrayList<FileEntry> files, Handler handler) {
        this.files = new ArrayList<>();
        // Stable ids let RecyclerView match rows across refreshes; getItemId supplies them.
        setHasStableIds(true);
        this.handler = handler;
        this.files = files;
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode, and a null slot maps to 0.
        FileEntry app = files.get(position);

        return app != null ? app.hashCode() : 0L;
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses view type 1, which is the only type onCreateViewHolder inflates.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FileViewHolder) {

            // Copies the icon, name, path and checked state from the entry at this position. The
            // checkbox listener is already attached, so setChecked also runs onCheckedChanged
            // whenever the state actually changes.
            FileEntry file = files.get(position);

            ((FileViewHolder) holder).setIcon(file.getIcon());
            ((FileViewHolder) holder).setName(file.getName());

            ((FileViewHolder) holder).setPath(file.getPath());


            ((FileViewHolder) holder).setChecked(file.checked);


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;


        // Any view type other than 1 yields a null holder. getItemViewType only ever returns 1.
        switch (viewType) {
            case 1:
                vh = new FileViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.list_item_app, parent, false)
                );

                break;
            default:
                vh = null;
                break;


        }

        return vh;
    }


    /**
     * ViewHolder class
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView iconView;

        private TextView nameView;

        private CheckBox checkBox;
        private String path;


        public FileViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.app_icon);

            nameView = (TextView)
                    itemView.findViewById(R.id.app_name);

            checkBox = (CheckBox) itemView.findViewById(R.id.cbKill);

            // Both the row click and the checkbox change are routed to this holder.
            itemView.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);

        }

        public void setIcon(Drawable icon) {

            iconView.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);

        }

        public void setChecked(boolean isChecked) {
            checkBox.setChecked(isChecked);

        }


        public void setPath(String path) {

            this.path = path;


        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


            // getAdapterPosition maps the holder to the entry it currently shows. Keeping the flag
            // on the model lets the choice survive view recycling.
            files.get(getAdapterPosition()).checked = isChecked;
            // With a null handler the flag still updates, but no message is sent.
            if (handler != null) {

                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onClick(View view) {

            // path is filled by setPath during binding. While it is null, a tap does nothing.
            if (path != null) {
                Intent intent_details = new Intent();
                intent_details.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_details.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The path follows the package: scheme; for example, path a.b gives the URI
                // package:a.b.
                intent_details.setData(Uri.parse("package:" + path));
                view.getContext().startActivity(intent_details);

            }

        }


    }


}
