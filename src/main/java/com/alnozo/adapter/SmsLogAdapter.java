/*
 * ArrayAdapter for a ListView of message records. Each row shows a contact name or the raw
 * address, a formatted date, the body text, a checkbox and an icon chosen by type. Inflated views
 * are reused through a holder stored in the view's tag. A checkbox tap writes the new state into
 * the record's checked flag and sends a message with what = 1 to the given Handler.
 */
package com.alnozo.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.MyApplication;
import com.alnozo.cleanify.R;
import com.alnozo.model.FileRecord;
import com.alnozo.util.ContactUtils;
import com.alnozo.util.DateFormatter;

import java.util.List;
import java.util.Locale;

/**
 * Lists message records. address is looked up as a contact, body is shown as the content, date
 * is shown as the time, and type picks the icon.
 */
public class SmsLogAdapter extends ArrayAdapter<FileRecord> {
    Activity activity;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getItem(position) and
     * messages.get(position) return the same record.
     */
    List<FileRecord> messages;
    SmsLogViewHolder lastHolder;
    private Handler handler;
    public SmsLogAdapter( Activity activity,List<FileRecord> messages,Handler handler) {
        super(activity, R.layout.list_item_log_sms, messages);
        this.activity = activity;
        this.messages = messages;
        this.handler=handler;
    }

    @Override
    public int getCount() {
        // The count is read straight from the shared list.
        return messages.size();
    }

    static class SmsLogViewHolder {
        TextView nameView;
        TextView timeView;
        TextView contentView;
        CheckBox checkBox;
        ImageView iconView = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated only when no recycled view is offered. Caching the looked-up child
        // views in the tag avoids calling findViewById on every scroll.
        if (convertView==null){

            LayoutInflater inflater=activity.getLayoutInflater();
            SmsLogViewHolder smsLogViewHolder=new SmsLogViewHolder();
            convertView=inflater.inflate(R.layout.list_item_log_sms,null);
            smsLogViewHolder.iconView= (ImageView) convertView.findViewById(R.id.item_getsmslog);
            smsLogViewHolder.nameView= (TextView) convertView.findViewById(R.id.text_name_getcalllog);
            smsLogViewHolder.timeView= (TextView) convertView.findViewById(R.id.text_time_getcalllog);
            smsLogViewHolder.contentView= (TextView) convertView.findViewById(R.id.tvContent);
            smsLogViewHolder.nameView.setTypeface(MyApplication.primaryTypeface);
            smsLogViewHolder.timeView.setTypeface(MyApplication.primaryTypeface);
            smsLogViewHolder.checkBox= (CheckBox) convertView.findViewById(R.id.checkbox_getcalllog);
            convertView.setTag(smsLogViewHolder);

        }else {
            lastHolder= (SmsLogViewHolder) convertView.getTag();
        }

        // The contact lookup runs on every getView call, including for recycled rows.
        String name= ContactUtils.getContactName(activity,messages.get(position).address);
        // The holder is read from the tag on both paths, so new and recycled views are filled the
        // same way.
        final SmsLogViewHolder holder= (SmsLogViewHolder) convertView.getTag();
        if (name==null){
            // Falls back to the raw address when no contact matches. Concatenation with "" turns a
            // null address into "null".
            holder.nameView.setText(""+messages.get(position).address);
        }else
            holder.nameView.setText(name);
        new Locale("vi", "VN");
        holder.timeView.setText(DateFormatter.formatDate(messages.get(position).date));
        // Concatenating with an empty string shows "null" for a null body instead of throwing.
        holder.contentView.setText(""+messages.get(position).body);
        holder.checkBox.setChecked(getItem(position).checked);

        // A fresh listener is set on each bind so that it captures the current position. A click
        // listener fires only on user taps, so the setChecked call above does not write back or
        // send a message.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getItem(position).checked = holder.checkBox.isChecked();

                Message message=new Message();
                message.what=1;
                // The handler is used without a null check, so the adapter must be given a
                // non-null Handler.
                handler.sendMessage(message);
            }
        });

        // Type 1 selects the first icon, and any other type selects the second.
        if (messages.get(position).type==1){
            holder.iconView.setImageResource(R.drawable.ic_sms_type1);
        }else
            holder.iconView.setImageResource(R.drawable.ic_sms_type2);
        // The checkbox's tag holds the record currently bound to it.
        holder.checkBox.setTag(getItem(position));
        return convertView;

    }



}
