package com.lannoro.vis.applications.eagvismarket.ui;

import android.os.Bundle;

import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.fragment.ChangeModelDialogFragment;
import com.lannoro.vis.applications.eagvismarket.model.CarModel;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;

import java.util.ArrayList;

public class ChangeModelActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mode);
        // After a recreation the fragment manager has already restored the dialog.
        if (savedInstanceState == null) {
            showChangeModeDialog();
        }
    }

    /**
     * Shows the car model picker with a fixed list of two entries, ids 5 and 1000. The list goes
     * to the dialog through its constructor, which keeps it in the dialog's arguments.
     */
    private void showChangeModeDialog(){
        ArrayList<CarModel> carModels = new ArrayList<>();
        CarModel carModel3 = new CarModel();
        carModel3.setCarModeId(5);
        carModel3.setCarModeName("观致汽车");
        CarModel carModel4 = new CarModel();
        carModel4.setCarModeId(1000);
        carModel4.setCarModeName("其他车型");
        carModels.add(carModel3);
        carModels.add(carModel4);
        ChangeModelDialogFragment changeModelDialogFragment = new ChangeModelDialogFragment(carModels);
        changeModelDialogFragment.show(getSupportFragmentManager(),"changeModelDialog");
    }

}
