package com.lannoro.vis.applications.eagvismarket.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lannoro.vis.applications.eagvismarket.model.CarModel;
import com.lannoro.vis.applications.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each CarModel to item_car_model. The name is always set.
 */
public class CarModeAdapter extends BaseQuickAdapter<CarModel,BaseViewHolder> {

    private  ArrayList<CarModel> mCarModelList;
    private Context mContext;

    public CarModeAdapter(List<CarModel> data) {
        super(R.layout.item_car_model, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CarModel item) {
        // Only id 5 gets a specific icon. Other ids clear iv_icon, which a recycled row may still
        // hold from an id-5 item.
        if (item.getCarModeId()==5) {
            helper.setImageResource(R.id.iv_icon, R.mipmap.guanzhi);
        } else {
            helper.setImageResource(R.id.iv_icon, 0);
        }
        helper.setText(R.id.tv_model_name,item.getCarModeName());
    }
}
