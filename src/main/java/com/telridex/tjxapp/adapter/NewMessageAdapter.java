/*
 * Binds each Message's title and content into its row views and picks the row icon from the
 * message type through getIconResId.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Message;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class NewMessageAdapter extends BaseRVAdapter<Message> {

    public NewMessageAdapter(Context context, List<Message> datas) {
        super(context, R.layout.adapter_new_message, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Message message, int position) {
        ImageView icon = holder.getView(R.id.new_message_iv_icon);
        TextView title = holder.getView(R.id.new_message_iv_title);
        TextView desc = holder.getView(R.id.new_message_iv_desc);
        title.setText(message.getTitle());
        desc.setText(message.getContent());
        icon.setImageResource(getIconResId(message.getMsgType()));
    }

    /**
     * Maps message types 2, 3, 4 and 5 to their own drawables. Every case returns directly, so no
     * break is needed. Any other value, such as 1 or an unexpected type, falls out of the switch
     * to the system icon.
     */
    @DrawableRes
    private int getIconResId(int type) {
        switch (type) {
            case 2:
                return R.drawable.appointment_message;
            case 3:
                return R.drawable.news_message;
            case 4:
                return R.drawable.notification_message;
            case 5:
                return R.drawable.remind_message;
        }
        return R.drawable.system_message;
    }
}
