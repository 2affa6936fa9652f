/*
 * Binds each MessageModel into a row: the title and content of its message info (blank when it has
 * none), its formatted create time, its image or the default picture, and an unread dot. The
 * checkbox shows only while showCheck is set, and it writes its state straight into the row's
 * model, so the checked rows can be read back from getDataList().
 */
package com.zallevan.zendevo.widget.lrecycler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.MessageInfo;
import com.zallevan.zendevo.model.MessageModel;

/**
 * One message per row: title, content, image and time of its message_info, a dot while unread,
 * and in edit mode (setShowCheck) a checkbox whose state is kept in MessageModel.check.
 */
public class MessageListAdapter extends ListBaseAdapter<MessageModel> {

    private boolean showCheck = false;

    public MessageListAdapter(Context context) {
        super(context);
    }

    /**
     * Does not notify; rows change at their next bind, so callers refresh the list after toggling.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_item;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        CheckBox cb_check = holder.getView(R.id.cb_check);
        ImageView iv_image = holder.getView(R.id.iv_image);
        View v_unread = holder.getView(R.id.v_unread);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_content = holder.getView(R.id.tv_content);
        if (position < getDataList().size() && getDataList().get(position) != null) {
            final MessageModel model = getDataList().get(position);
            MessageInfo info = model.messageInfo;
            tv_title.setText(info != null ? info.title : "");
            tv_content.setText(info != null ? info.content : "");
            tv_time.setText(ToolUtils.convertTime(model.create_time));
            if (info != null && !TextUtils.isEmpty(info.image)) {
                Picasso.with(mContext).load(info.image).into(iv_image);
            } else {
                iv_image.setImageResource(R.drawable.common_img_default);
            }
            // An is_read of "0" shows the dot; any other value, null included, hides it but keeps
            // its space.
            v_unread.setVisibility("0".equals(model.is_read) ? View.VISIBLE : View.INVISIBLE);
            // The old listener is cleared first, because a recycled row still holds the listener
            // of the model it showed before. Without this, setChecked would write this row's state
            // into that other model.
            cb_check.setOnCheckedChangeListener(null);
            cb_check.setChecked(model.check);
            cb_check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
            cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    model.check = isChecked;
                }
            });
        }
    }
}
