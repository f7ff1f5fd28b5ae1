/*
 * RecyclerView adapter on BaseQuickAdapter that binds each Record to the item_record layout: name
 * text, avatar, content and formatted time. When the record has an image, Glide loads it into the
 * avatar view. Otherwise a built-in icon is chosen by the length of the record's fid.
 */
package com.lannoro.vis.applications.resources.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.utils.DateFormatUtils;
import com.lannoro.vis.applications.resources.widget.NumImageView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<Record,BaseViewHolder> {

    public RecordAdapter(List<Record> data) {
        super(R.layout.item_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Record item) {
        // The nickname view is filled from getAvatar, not from a separate name field.
        helper.setText(R.id.tv_nick_name,item.getAvatar());

        if (item.getImg() != null) {
            NumImageView imageView = helper.getView(R.id.iv_avatar);
            imageView.setNum(item.getNum());
            // A fid of exactly 9 characters gives an oval avatar and a longer one a non-oval
            // avatar. A shorter fid changes neither, so a recycled view keeps its old shape. A
            // null fid throws.
            if (item.getFid().length() == 9) {
                imageView.setOval(true);
            } else if (item.getFid().length() > 9) {
                imageView.setOval(false);
            }
            // The current-time signature gives Glide a different cache key on each bind, so the
            // image is fetched again instead of being served from cache.
            Glide.with(mContext)
                    .load(item.getImg())
                    .signature(new ObjectKey(System.currentTimeMillis())).into(imageView);

        } else {
            RoundedImageView imageView = helper.getView(R.id.iv_avatar);
            // Without an image, a 9-character fid picks the user icon and a longer fid the car
            // icon. A shorter fid leaves whatever image a recycled view held.
            if (item.getFid().length() == 9) {
                imageView.setImageResource(R.mipmap.app_ic_chat_user);
            } else if (item.getFid().length() > 9) {
                imageView.setImageResource(R.drawable.car_default_icon);
            }
        }
        helper.setText(R.id.item_context,item.getContent());
        helper.setText(R.id.iv_time, DateFormatUtils.getTime(item.getTime()));
    }
}
