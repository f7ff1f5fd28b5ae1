/*
 * Shows the car models in a title-less dialog backed by CarModeAdapter and turns a click into a
 * model switch. Picking a row dismisses the dialog, posts a message with what 100 and the chosen
 * model id to ShopActivity's handler through a Messenger, then finishes the hosting
 * ChangeModelActivity. The list is read from the fragment arguments, so the click handler and the
 * adapter share one list.
 */
package com.lannoro.vis.applications.eagvismarket.fragment;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.adapter.CarModeAdapter;
import com.lannoro.vis.applications.eagvismarket.model.CarModel;
import com.lannoro.vis.applications.eagvismarket.ui.ChangeModelActivity;
import com.lannoro.vis.applications.eagvismarket.ui.ShopActivity;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;

public class ChangeModelDialogFragment extends DialogFragment {
    private ArrayList<CarModel> mCarModelList;
    ChangeModelActivity activity;

    public ChangeModelDialogFragment() {
    }

    /**
     * The list goes into the arguments, which the fragment manager keeps when it recreates the
     * dialog through the no-argument constructor.
     */
    public ChangeModelDialogFragment(ArrayList<CarModel> list){
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read back from the arguments on each view creation, so a recreated dialog still has its
        // list; the same object backs the adapter, so click positions index it directly.
        mCarModelList = (ArrayList<CarModel>) getArguments().getSerializable("list");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view = SkinInit.loadSDCardLayout(inflater,container,R.layout.view_car_model_dialog,getContext());
        SwipeRecyclerView recyclerView=view.findViewById(R.id.lv_car_model);
        // The host must be a ChangeModelActivity, because the cast fails otherwise and the click
        // handler finishes this activity.
        activity = (ChangeModelActivity) getActivity();
        CarModeAdapter adapter =new CarModeAdapter(mCarModelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog is dismissed before the id is sent, so it closes even if sending
                // fails.
                getDialog().dismiss();
                CarModel carModel = mCarModelList.get(position);
                Message msg = new Message();
                msg.what = 100;
                Bundle bundle = new Bundle();
                // Only the model id is sent, under "carModelId"; the receiving handler must read
                // that key for message 100.
                bundle.putInt("carModelId",carModel.getCarModeId());
                msg.setData(bundle);
                // The Messenger wraps ShopActivity.myHandler, so the message goes to whatever
                // handler that static field holds at click time.
                Messenger messenger = new Messenger(ShopActivity.myHandler);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Finishing the host ends this screen right after the id is sent, whether or not
                // sending succeeded.
                activity.finish();
            }
        });
        return view;
    }
}
