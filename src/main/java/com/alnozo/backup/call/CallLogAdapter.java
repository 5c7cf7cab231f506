/*
 * Binds a list of FileEntry call records to recycled row views and keeps each entry's checked flag
 * in step with what the user taps. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and on every call rebinds the text, the direction icon, the
 * formatted date and the checkbox state for the requested position. Tapping the checkbox or
 * anywhere on the row updates the entry's checked flag and sends a message with what 1 to the
 * Handler given to the constructor, so the owning screen can recount its selection.
 */
package com.alnozo.backup.call;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alnozo.cleanify.R;
import com.alnozo.model.FileEntry;
import com.alnozo.util.DateFormatter;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.List;
import java.util.Locale;

/**
 * Displays FileEntry items as call log rows, with the contact name and the number.
 * type selects the icon: 1 incoming, 2 outgoing, 3 missed.
 */
public class CallLogAdapter extends ArrayAdapter<FileEntry> {

    ViewHolder currentHolder;
    List<FileEntry> logs;
    Activity activity;
    private Handler handler;

    public CallLogAdapter(Activity activityIn, List<FileEntry> dataIn, Handler handler) {
        super(activityIn, R.layout.list_item_log_call, dataIn);
        activity = activityIn;
        logs = dataIn;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, the same one getView indexes
        // with logs.get(position).
        return logs.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        // A null convertView means no row exists yet to recycle, so one is inflated and its child
        // views are looked up once and kept in the tag.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            ViewHolder newHolder = new ViewHolder();

            view = inflater.inflate(R.layout.list_item_log_call, null);
            newHolder.icon = (ImageView) view.findViewById(R.id.item_getcalllog);
            newHolder.name = (TextViewRobotoRegular) view.findViewById(R.id.name);
            newHolder.date = (TextViewRobotoRegular) view.findViewById(R.id.date);
            newHolder.number = (TextViewRobotoRegular) view.findViewById(R.id.number);
            newHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(newHolder);
        } else {
            view = convertView;
            currentHolder = (CallLogAdapter.ViewHolder) view.getTag();
        }
        // Both branches leave a ViewHolder in the tag, so the holder is read back from there
        // whether the row is new or recycled.
        final ViewHolder holder = (CallLogAdapter.ViewHolder) view.getTag();
        // Without a contact name the number moves into the name slot, and the number field is
        // cleared so a recycled row does not keep a number from an earlier entry.
        if (logs.get(position).name == null) {
            holder.name.setText(logs.get(position).number);
            holder.number.setText("");
        } else {
            holder.name.setText(logs.get(position).name);
            holder.number.setText(logs.get(position).number);
        }
        // Types other than 1, 2 and 3 set no image, so the view keeps whatever image it already
        // shows.
        if (logs.get(position).type == 1) {
            holder.icon.setImageResource(R.drawable.ic_incoming);
        } else if (logs.get(position).type == 2) {
            holder.icon.setImageResource(R.drawable.ic_outgoing);
        } else if (logs.get(position).type == 3) {
            holder.icon.setImageResource(R.drawable.ic_missing);
        }
        Locale vietnamese = new Locale("vi", "VN");

        holder.date.setText(DateFormatter.formatCallDate(logs.get(position).date));
        // A recycled row may last have shown another entry, so the checkbox is reset from this
        // entry's own flag on every bind.
        holder.checkBox.setChecked(getItem(position).checked);
        // Listeners are set again on each bind because they capture position, which changes when a
        // row is recycled.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled itself, so its new
                // state is copied into the entry.
                getItem(position).checked = holder.checkBox.isChecked();
                Message message = new Message();
                // what 1 tells the owner's handler that the selection changed; both shown owners
                // recount the checked entries on it.
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row body flips the flag itself; notifyDataSetChanged then
                    // reruns getView, which redraws the checkbox from the flag.
                    getItem(position).checked = !getItem(position).checked;
                    notifyDataSetChanged();
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }

        holder.checkBox.setTag(getItem(position));
        return view;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextViewRobotoRegular name;
        TextViewRobotoRegular date;
        TextViewRobotoRegular number;
        CheckBox checkBox;
        ImageView icon = null;

    }

}
