/*
 * Multi-type chat adapter that binds Record messages into one of ten left or right layouts (text,
 * location, voice, file, share), with types 11 and 12 reusing the text layouts. Each bind first
 * sets the shared parts: the status notice, the optional time line, and the avatar chosen by image
 * and fid length. A switch on the view type then fills the type-specific fields. Any exception
 * during binding is printed and swallowed, so the row stays partly bound.
 */
package com.lannoro.vis.applications.resources.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.mq.model.Record;
import com.lannoro.vis.applications.resources.utils.DateFormatUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RecordDetailsAdapter  extends BaseMultiItemQuickAdapter<Record,BaseViewHolder> {
    /**
     * Type codes returned as each Record's item type; the constructor maps each code to its
     * layout.
     */
    public static final int type_one = 1;
    public static final int type_two = 2;
    public static final int type_three = 3;
    public static final int type_four = 4;
    public static final int type_five = 5;
    public static final int type_six = 6;
    public static final int type_seven = 7;
    public static final int type_eight = 8;
    public static final int type_nine = 9;
    public static final int type_ten = 10;

    public RecordDetailsAdapter(List<Record> data) {
        super(data);
        addItemType(type_one, R.layout.item_record_details_text_left);
        addItemType(type_two, R.layout.item_record_details_text_right);
        addItemType(type_three, R.layout.item_record_details_location_left);
        addItemType(type_four, R.layout.item_record_details_location_right);
        addItemType(type_five, R.layout.item_record_details_voice_left);
        addItemType(type_six, R.layout.item_record_details_voice_right);
        addItemType(type_seven, R.layout.item_record_details_file_left);
        addItemType(type_eight, R.layout.item_record_details_file_right);
        addItemType(type_nine, R.layout.item_record_details_share_left);
        addItemType(type_ten, R.layout.item_record_details_share_right);
        // Codes 11 and 12 have no named constant and share the plain text layouts with type_one
        // and type_two; the switch handles them alongside those types.
        addItemType(11, R.layout.item_record_details_text_left);
        addItemType(12, R.layout.item_record_details_text_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, Record record) {
        try {
        // Clicks on tv_junk_info are sent to the adapter's child-click listener for every row
        // type.
        helper.addOnClickListener(R.id.tv_junk_info);
        // In this library, setGone(id, true) makes a view visible and false sets it GONE. Status 0
        // sets a fixed notice on tv_record_time and shows it, and any other status removes it.
        if (record.getStatus()==0){
            helper.setText(R.id.tv_record_time,"对方还不是你的好友，回复自动加好友");
            helper.setGone(R.id.tv_record_time,true);
        }else {
            helper.setGone(R.id.tv_record_time,false);
        }
        // The time line appears only for records flagged with isShowTime, and its text is set only
        // in that case.
        if(record.isShowTime()){
            helper.setGone(R.id.tv_time,true);
            helper.setText(R.id.tv_time, DateFormatUtils.getTime(record.getTime()));
        }else {
            helper.setGone(R.id.tv_time,false);
        }
        // Exactly 9 fid characters means an oval shape or the user icon, and more than 9 means
        // non-oval or the car icon. A shorter fid changes neither, and a null fid throws into the
        // catch below.
        if(record.getImg()!=null){
            RoundedImageView imageView = helper.getView(R.id.iv_user_img);
            if(record.getFid().length()==9){
                imageView.setOval(true);
            }else if(record.getFid().length()>9){
                imageView.setOval(false);
            }
            // No signature is set, so Glide may serve this avatar from its cache.
            Glide.with(mContext)
                    .load(record.getImg())
                    .into(imageView);
        }else {
            RoundedImageView imageView = helper.getView(R.id.iv_user_img);
            imageView.refreshDrawableState();
            if(record.getFid().length()==9){
                imageView.setImageResource(R.mipmap.app_ic_chat_user);
            }else if(record.getFid().length()>9){
                imageView.setImageResource(R.drawable.car_default_icon);
            }
        }
        // Each left-side (odd) type falls through into its right-side counterpart
        switch (helper.getItemViewType()) {
            case 11:
            // For a left text row with status 0, tv_junk_info is shown and then the right-side
            // block runs too. That block hides tv_rejection_info because status is not 1, so the
            // row ends with junk info shown, rejection info gone and the content set twice.
            case RecordDetailsAdapter.type_one:
                if(record.getStatus()==0){
                    helper.setGone(R.id.tv_junk_info,true);
                }else {
                    helper.setGone(R.id.tv_junk_info,false);
                }
                helper.setText(R.id.tv_content, record.getContent());
            case 12:
            // Status 1 shows tv_rejection_info, and any other status removes it.
            case RecordDetailsAdapter.type_two:
                if(record.getStatus()==1){
                    helper.setGone(R.id.tv_rejection_info,true);
                }else {
                    helper.setGone(R.id.tv_rejection_info,false);
                }
                helper.setText(R.id.tv_content, record.getContent());
                break;
            case RecordDetailsAdapter.type_three:
                if(record.getStatus()==0){
                    helper.setGone(R.id.tv_junk_info,true);
                }else {
                    helper.setGone(R.id.tv_junk_info,false);
                }
                // Location rows need getRecordLocation to be non-null; a null one throws here, and
                // the catch leaves the rest of the row unbound.
                helper.setText(R.id.tv_content, record.getRecordLocation().getTitle());
                helper.setText(R.id.tv_location_address, record.getRecordLocation().getAddress());
            case RecordDetailsAdapter.type_four:
                if(record.getStatus()==1){
                    helper.setGone(R.id.tv_rejection_info,true);
                }else {
                    helper.setGone(R.id.tv_rejection_info,false);
                }
                helper.setText(R.id.tv_content, record.getRecordLocation().getTitle());
                helper.setText(R.id.tv_location_address, record.getRecordLocation().getAddress());
                break;
            // Voice rows set only the status notices; no text is bound for these types.
            case RecordDetailsAdapter.type_five:
                if(record.getStatus()==0){
                    helper.setGone(R.id.tv_junk_info,true);
                }else {
                    helper.setGone(R.id.tv_junk_info,false);
                }
            case RecordDetailsAdapter.type_six:
                if(record.getStatus()==1){
                    helper.setGone(R.id.tv_rejection_info,true);
                }else {
                    helper.setGone(R.id.tv_rejection_info,false);
                }
                break;
            case RecordDetailsAdapter.type_seven:
                if(record.getStatus()==0){
                    helper.setGone(R.id.tv_junk_info,true);
                }else {
                    helper.setGone(R.id.tv_junk_info,false);
                }
                helper.setText(R.id.tv_content, record.getContent());
                // getRecordFile supplies the size text, and a null file object ends binding in the
                // catch, as with locations.
                helper.setText(R.id.tv_file_size, record.getRecordFile().getFileSize());
            case RecordDetailsAdapter.type_eight:
                if(record.getStatus()==1){
                    helper.setGone(R.id.tv_rejection_info,true);
                }else {
                    helper.setGone(R.id.tv_rejection_info,false);
                }
                helper.setText(R.id.tv_content, record.getContent());
                helper.setText(R.id.tv_file_size, record.getRecordFile().getFileSize());
                break;
            case RecordDetailsAdapter.type_nine:
                if(record.getStatus()==0){
                    helper.setGone(R.id.tv_junk_info,true);
                }else {
                    helper.setGone(R.id.tv_junk_info,false);
                }
                // Share rows put the car share's name in tv_content and its device id in
                // tv_deviceid; a null getCarShare is caught like the other detail objects.
                helper.setText(R.id.tv_content, record.getCarShare().getBpName());
                helper.setText(R.id.tv_deviceid, record.getCarShare().getDeviceId());
            case RecordDetailsAdapter.type_ten:
                if(record.getStatus()==1){
                    helper.setGone(R.id.tv_rejection_info,true);
                }else {
                    helper.setGone(R.id.tv_rejection_info,false);
                }
                helper.setText(R.id.tv_content, record.getCarShare().getBpName());
                helper.setText(R.id.tv_deviceid, record.getCarShare().getDeviceId());
                break;
            // Any other item type gets only the shared fields bound above.
            default:
                break;
        }
        }catch (Exception e){
            // Failures are only printed, and the row keeps whatever was bound before the
            // exception.
            e.printStackTrace();
        }
    }
}
