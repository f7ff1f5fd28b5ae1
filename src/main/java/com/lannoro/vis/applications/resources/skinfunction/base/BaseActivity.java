/*
 * Activity base that applies the skin named in Constants.skinName when a layout is set. With a
 * non-empty name it picks a theme, inflates the layout, then passes the layout's entry name and
 * the window's decor view to SynchronizedLayout.loadDataFile. With a null or empty name,
 * setContentView acts like the plain one.
 */
package com.lannoro.vis.applications.resources.skinfunction.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedLayout;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;

public class BaseActivity extends AppCompatActivity {
    int resId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        resId=layoutResID;
        // setTheme must run before super.setContentView, or the inflated views keep the old theme.
        // Skin "1" picks AppTheme12, while any other name, such as "2", picks AppTheme13.
        if(!TextUtils.isEmpty(Constants.skinName)){
            if(Constants.skinName.equalsIgnoreCase("1")){
                setTheme(R.style.AppTheme12);
            }else{
                setTheme(R.style.AppTheme13);
            }

        }
        super.setContentView(layoutResID);
        //判断是否使用皮肤
        if(!TextUtils.isEmpty(Constants.skinName)){
            // This runs after inflation, so the whole view tree under the decor view exists. For
            // example, R.layout.activity_main is passed as "activity_main".
            loadSDCardLayout(getResources().getResourceEntryName(layoutResID),getWindow().getDecorView());
        }
    }
    private void loadSDCardLayout(String resourceEntryName, View decorView) {
        SynchronizedLayout.loadDataFile(resourceEntryName ,decorView,this);
    }
}
