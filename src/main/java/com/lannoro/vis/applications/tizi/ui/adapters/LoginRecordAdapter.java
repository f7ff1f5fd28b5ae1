/*
 * Binds login records to list rows, showing a display name and the stored login time. The name
 * starts as the record's id. It is replaced by the real name parsed from the stored user JSON when
 * that name is present and non-empty.
 */
package com.lannoro.vis.applications.tizi.ui.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lannoro.bean.UserBean;
import com.lannoro.vis.applications.tizi.R;
import com.lannoro.vis.applications.tizi.ui.beans.LoginRecord;
import com.lannoro.vis.utils.JsonOwnUtil;

import java.util.List;

/**
 * 登录过的用户列表：昵称（没有则为用户ID）和登录时间
 */
public class LoginRecordAdapter extends BaseQuickAdapter<LoginRecord, BaseViewHolder> {

    public LoginRecordAdapter(List<LoginRecord> data) {
        super(R.layout.item_login_record, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoginRecord item) {
        String name = item.getLannoroId();
        // Any parse failure is printed and the row falls back to the id, so one bad record does
        // not break the list.
        try {
            UserBean userBean = JsonOwnUtil.toBeanFromJson(UserBean.class, item.getUserBeanContext());
            if (userBean != null && userBean.getRealName() != null && !userBean.getRealName().isEmpty()) {
                name = userBean.getRealName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.setText(R.id.tv_login_name, name);
        // The time string is shown exactly as stored, with no formatting.
        helper.setText(R.id.tv_login_time, item.getTime());
    }
}
