/*
 * Settings screen with three tabs over a shared content area. A tab click recolours the tab row
 * and calls showFragment. In one fragment transaction, showFragment hides both content fragments
 * and then adds or shows the chosen one; the third tab instead launches an activity from another
 * package. initViews sets the fragment manager and both fragment fields that showFragment uses, so
 * it has to run before the first showFragment call in onCreate.
 */
package com.lannoro.vis.applications.eagvissettings.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannoro.vis.applications.eagvissettings.R;
import com.lannoro.vis.applications.eagvissettings.fragment.SkinFragment;
import com.lannoro.vis.applications.eagvissettings.fragment.SwitchFragment;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.car.EagvisApplication;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ImageView backIV;
    private LinearLayout commLayout;
    private LinearLayout appLayout;
    private LinearLayout scanLayout;
    private ImageView commIndicatorIV;
    private ImageView appIndicatorIV;
    private ImageView scanIndicatorIV;
    /**
     * Set in initViews; showFragment and hideFragment both dereference it, so it must be assigned
     * before either runs.
     */
    private FragmentManager fm;
    /**
     * Null until the first showFragment(1), or until it is found by tag after recreation; null
     * means the fragment has not yet been added to the container.
     */
    private SwitchFragment switchFragment;
    private SkinFragment skinFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        // Opens on the first content page; only the fragment is switched here, while the tab
        // colours and indicators are changed only in onClick.
        showFragment(1);
    }

    private void initViews() {
        fm = getSupportFragmentManager();
        // A recreated activity gets its fragments back from the fragment manager; they are taken
        // up again so that showFragment shows and hides them instead of adding a second one.
        switchFragment = (SwitchFragment) fm.findFragmentByTag("switchFragment");
        skinFragment = (SkinFragment) fm.findFragmentByTag("skinFragment");
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);

        commLayout = (LinearLayout) findViewById(R.id.ll_comm);
        commLayout.setOnClickListener(this);
        appLayout = (LinearLayout) findViewById(R.id.ll_app);
        appLayout.setOnClickListener(this);
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        scanLayout.setOnClickListener(this);
        commIndicatorIV = (ImageView) findViewById(R.id.iv_comm_indicator);
        appIndicatorIV = (ImageView) findViewById(R.id.iv_app_indicator);
        scanIndicatorIV = (ImageView) findViewById(R.id.iv_scan_indicator);
    }

    private void showFragment(int position){
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding both first keeps at most one of the two fragments visible. For position 3 nothing
        // is shown afterwards, so the content area stays empty behind the launched activity.
        hideFragment(transaction);
        switch (position){
            case 1:
                if (switchFragment == null){
                    switchFragment = new SwitchFragment();
                    // This tag string and the one in initViews must stay identical for the lookup
                    // after recreation to find the fragment.
                    transaction.add(R.id.fl_set_content, switchFragment, "switchFragment");
                }else {
                    transaction.show(switchFragment);
                }
                break;
            case 2:
                if (skinFragment == null){
                    skinFragment = new SkinFragment();
                    transaction.add(R.id.fl_set_content, skinFragment, "skinFragment");
                }else{
                    transaction.show(skinFragment);
                }
                break;
            case 3:
                Intent intent = new Intent();
                // The target is built by the application's convertComponetName from a package name
                // and a class name in another package, and the started activity receives
                // flagActivity set to Settings as an extra.
                ComponentName componentName = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eagviscourse",
                        "com.lannoro.vis.applications.resources.ui.WelcomeActivity");
                intent.setComponent(componentName);
                intent.putExtra("flagActivity", "Settings");
                this.startActivity(intent);
                break;
        }
        // Committed for every position, including 3 and any unhandled value, so the hides from
        // hideFragment still take effect.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction){
        if (switchFragment != null){
            transaction.hide(switchFragment);
        }
        if (skinFragment != null){
            transaction.hide(skinFragment);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back){
            finish();
        }else if (view.getId() == R.id.ll_comm){
            commLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
            appLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            scanLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            commIndicatorIV.setVisibility(View.VISIBLE);
            appIndicatorIV.setVisibility(View.INVISIBLE);
            scanIndicatorIV.setVisibility(View.INVISIBLE);
            showFragment(1);
        }else if (view.getId() == R.id.ll_app){
            commLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            appLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
            scanLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            commIndicatorIV.setVisibility(View.INVISIBLE);
            appIndicatorIV.setVisibility(View.VISIBLE);
            scanIndicatorIV.setVisibility(View.INVISIBLE);
            showFragment(2);
        }else if (view.getId() == R.id.ll_scan){
            commLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            appLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
            scanLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
            commIndicatorIV.setVisibility(View.INVISIBLE);
            appIndicatorIV.setVisibility(View.INVISIBLE);
            scanIndicatorIV.setVisibility(View.VISIBLE);
            showFragment(3);
        }
    }
}
