/*
 * Activity base that reskins its layout from SkinInit. onCreate makes the window fullscreen and
 * clears LayoutInflater's private factory-set flag. setContentView records the layout id and skins
 * the decor view. onRestart reapplies the skin, and setView reloads it through SynchronizedLayout.
 * Image and colour helpers look up skin values by resource entry name and fall back to the app's
 * own resources.
 */
package com.lannoro.vis.applications.resources.base;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedLayout;
import com.lannoro.vis.applications.resources.skinfunction.skin.Utils;
import com.lannoro.vis.utils.EagLog;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 换肤处理
 */
public class BaseFragmentActivity extends FragmentActivity {
    private int layoutId;
    private Handler esnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshUi refresh = (RefreshUi) msg.obj;
            refresh.refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // LayoutInflater.setFactory throws IllegalStateException once a factory is set.
            // Resetting the private mFactorySet flag allows a later call. If the field cannot be
            // reached, the error is printed and startup goes on unchanged.
            Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
            field.setAccessible(true);
            field.setBoolean(getLayoutInflater(), false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // setView and onRestart both read layoutId. Until setContentView(int) runs it stays 0, and
        // getResourceEntryName(0) throws Resources.NotFoundException.
        layoutId = layoutResID;
        // Inflating first puts the layout in the decor view before SkinInit walks it.
        super.setContentView(layoutResID);

        // Any skin-loading failure is printed, and the screen keeps its built-in look.
        try {
            SkinInit.getInstance().loadSDCardLayout(getResources().getResourceEntryName(layoutResID), this, getWindow().getDecorView());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void sendRefreshMessage(RefreshUi refresh) {
        Message message = Message.obtain();
        message.obj = refresh;
        esnHandler.sendMessage(message);
    }

    protected void dynamicAddSkinEnableView(View view, String pageName, int pageId) {
    }

    protected final void enableResponseOnSkinChanging(boolean enable) {

    }
    public void setView(){

        // Uses SynchronizedLayout.loadDataFile, not SkinInit, so it can behave differently from
        // the setContentView path.
        loadSDCardLayout(getResources().getResourceEntryName(layoutId), getWindow().getDecorView());
    }


    /**
     * 简单的更换图片
     */
    public void setImageResource(View mCurrentView, Context context, int Rid) {
        // The entry name is the lookup key. R.drawable.icon, for example, is looked up as "icon".
        String nameId = getResources().getResourceEntryName(Rid);
        EagLog.e("动态改变图片的id", nameId);
        InputStream inputStream = Utils.loadImages(context, nameId);
        // A null stream means the skin has no such image, so the app drawable is used. Views that
        // are not ImageView are left unchanged in both cases.
        if (inputStream != null) {
            if (mCurrentView instanceof ImageView) {
                ((ImageView) mCurrentView).setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(inputStream)));
            }
        } else {
            //强制使用app内的图片
            if (mCurrentView instanceof ImageView) {
                ((ImageView) mCurrentView).setImageResource(Rid);
            }

        }
    }

    /**
     * 得到color的值
     *
     * @param context
     * @param Rid
     * @return
     */
    public int ColorResource(Context context, int Rid) {
        String nameId = getResources().getResourceEntryName(Rid);
        // stringMap holds colour strings keyed by entry name. A "title" entry of "#FFFFFF", for
        // example, returns 0xFFFFFFFF, which is -1 as an int. Color.parseColor throws
        // IllegalArgumentException on unparseable text.
        if (SynchronizedLayout.stringMap.containsKey(nameId)) {
            String s = SynchronizedLayout.stringMap.get(nameId);
            return Color.parseColor(s);

        } else {
            // No skin override exists, so the app's own colour resource is returned.
            return context.getResources().getColor(Rid);
        }

    }


    /**
     * @param name   nameId
     * @param v      实际的view视图
     *               根据加载本地图片的方法来 处理各种项目的肤色
     */
    private void loadSDCardLayout(String name, View v) {
        SynchronizedLayout.loadDataFile(name, v, this);
    }

    @Override
    protected void onRestart() {
        EagLog.e("切换皮肤", "1111111111111");
        // Runs before super.onRestart, so a skin changed while the activity was stopped shows when
        // it returns.
        SkinInit.getInstance().loadSDCardLayout(getResources().getResourceEntryName(layoutId), this, getWindow().getDecorView());
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Callback passed to sendRefreshMessage and run on the handler's thread.
     */
    public interface RefreshUi {
        void refresh();
    }

}
