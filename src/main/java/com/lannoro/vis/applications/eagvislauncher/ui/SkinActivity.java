/*
 * Screen that hosts the skin settings fragment in its content frame, with a back button and one
 * selectable tab. onCreate inflates the layout, wires views in initViews, then calls
 * showFragment(2), and a tab click repeats that call. showFragment builds one transaction that
 * hides the fragment, then adds it the first time or shows it again. fm and skinFragment must
 * therefore be set by initViews before it runs.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannoro.vis.applications.eagvissettings.fragment.SkinFragment;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.tizi.R;

/**
 * 皮肤设置
 */

public class SkinActivity extends BaseFragmentActivity implements View.OnClickListener{



    private LinearLayout appLayout;

    private ImageView backIV, appIndicatorIV;

    private FragmentManager fm;

    private SkinFragment skinFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        initViews();

        showFragment(2);
    }


    private void initViews(){
        fm=getSupportFragmentManager();
        // after a recreation the framework has already restored the skin fragment
        skinFragment=(SkinFragment) fm.findFragmentById(R.id.fl_set_content);
        backIV=findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);

        appLayout = findViewById(R.id.ll_app);
        appLayout.setOnClickListener(this);


        appIndicatorIV=findViewById(R.id.iv_app_indicator);

    }

    /**
     * Only type 2 does anything beyond the hide; any other value commits a transaction that just
     * hides the skin fragment.
     */
    private void showFragment(int type){
        FragmentTransaction ft=fm.beginTransaction();
        //隐藏所有界面
        hideFragment(ft);

        switch (type){
            case 2:

                // Null means no fragment exists yet, so it is added once; otherwise a second add
                // would put a duplicate into the same container.
                if (skinFragment==null){
                    skinFragment=new SkinFragment();
                    ft.add(R.id.fl_set_content,skinFragment);
                }else{
                    ft.show(skinFragment);
                }

                // The tab is highlighted red and its indicator shown each time the skin page is
                // selected.
                appLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));

                appIndicatorIV.setVisibility(View.VISIBLE);

                break;
            default:

                break;

        }

        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft){

        if (skinFragment!=null){
            ft.hide(skinFragment);
        }

    }


    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.iv_back){
            finish();
        }else if(v.getId()==R.id.ll_app){
            appLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));

            appIndicatorIV.setVisibility(View.VISIBLE);

            showFragment(2);
        }
    }
}
