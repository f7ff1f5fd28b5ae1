/*
 * Lists market apps grouped into four categories, each shown in its own fragment inside one
 * content frame. Loading is one-way: onResume, a handler message or a tab click starts a
 * background thread that calls PackagerUtils.getMarketAppInfo with a category code. The result
 * returns through the Callback methods, where onSuccess shows the matching fragment and highlights
 * its tab. The static TYPE holds the category chosen by the car model or last loaded, and isOpen
 * reads it when it starts a load. Before anything loads, onResume checks first-launch and
 * car-model settings and may open the welcome or model picker screen instead.
 */
package com.lannoro.vis.applications.eagvismarket.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvismarket.R;
import com.lannoro.vis.applications.eagvismarket.fragment.AudiovisualFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.LifeMapFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.SocialFragment;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.eagvismarket.util.PackagerUtils;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.service.PreloadService;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.applications.resources.utils.ShopDevice;

import java.util.ArrayList;

public class ShopActivity extends BaseFragmentActivity implements PackagerUtils.Callback,View.OnClickListener{
    /**
     * Category codes passed to getMarketAppInfo. The same strings serve as fragment tags, and
     * showFragment parses them into its switch positions, so "3" selects the life/navigation
     * fragment.
     */
    public static final String TYPE_APP = "app";
    public static final String TYPE_EAGVIS = "0";
    public static final String TYPE_PHONE = "1";
    public static final String TYPE_MUSIC = "2";
    public static final String TYPE_NAVIGATION = "3";
    public static final String TYPE_OTHER = "4";
    /**
     * Static category shared by every instance, starting at navigation "3". isOpen overwrites it
     * with the car model's type unless that type is "1000", and onSuccess overwrites it with each
     * category that loads, so a later isOpen reloads the last category shown.
     */
    public static String TYPE = "3";
    private LinearLayout mapLayout;
    private ImageView mapIndicatorIV;
    private LinearLayout audioLayout;
    private ImageView audioIndicatorIV;
    private LinearLayout socialLayout;
    private ImageView socialIndicatorIV;
    private LinearLayout otherLayout;
    private ImageView otherIndicatorIV;
    private ImageView backIV;

    private FragmentManager fm;
    /**
     * These fragments are static, so they outlive this activity instance. onDestroy must clear
     * them, or a new instance would try to show fragments that were never added to its own
     * FragmentManager. onCreate takes back the ones its FragmentManager restored, found by the
     * category tag they were added with.
     */
    private static LifeMapFragment lifeMapFragment;
    private static AudiovisualFragment audiovisualFragment;
    private static SocialFragment socialFragment;
    private static OtherFragment otherFragment;

    private LinearLayout leftMenuLayout;
    private LinearLayout leftMapLayout;
    private LinearLayout leftAudioLayout;
    private LinearLayout leftSocialLayout;
    private LinearLayout leftOtherLayout;
    private TextView otherName;
    /**
     * Public static handle to the current instance's handler, replaced on every onCreate. A
     * message with what 100 and an int "carModelId" in its data makes the activity run isOpen for
     * that id. MyHandler is an inner class built in onCreate on the main thread, so its messages
     * run there and it holds this activity.
     */
    public static MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            otherName = (TextView) findViewById(R.id.tv_music_menu_name);
            otherName.setText(getString(R.string.other)+"        ");
        }

        // initViews assigns fm, so it has to run before the tag lookups below or they would call a
        // null manager; it also starts the progress animation that runs until a load succeeds.
        initViews();
        // After a recreation the manager has restored the category fragments; they are shown and
        // hidden again rather than a second set added over them.
        lifeMapFragment = (LifeMapFragment) fm.findFragmentByTag(TYPE_NAVIGATION);
        audiovisualFragment = (AudiovisualFragment) fm.findFragmentByTag(TYPE_MUSIC);
        socialFragment = (SocialFragment) fm.findFragmentByTag(TYPE_PHONE);
        otherFragment = (OtherFragment) fm.findFragmentByTag(TYPE_OTHER);

        // On Android 8.0 and up, when the app may not yet install packages, asks for external
        // storage read and write with request code 6666.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            if(!this.getPackageManager().canRequestPackageInstalls()){
                // 三方授权请求   Android 8.0
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        6666);
            }
        }
        myHandler = new MyHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags are read fresh on every resume. A first launch with the not-use flag set
        // saves that flag as false and closes the screen. A first launch without it opens
        // WelcomeActivity. Loading through isOpen(0) starts only when it is not a first launch.
        Boolean isFirstLaunch = ConfigPreferences.getInstance(this ).getFirstLaunch("launch");
        Boolean dontUse = ConfigPreferences.getInstance(this).getNotUse("use");
        if (isFirstLaunch) {
            if(dontUse){
                ConfigPreferences.getInstance(this).saveNotUse("use",false);
                finish();
            }else {
                Intent intent = new Intent(this,WelcomeActivity.class);
                startActivity(intent);
            }
        }else {
            // Runs on every resume, so each return to this screen starts a new fetch and a new
            // PreloadService start.
            isOpen(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class MyHandler extends Handler{
        MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Only what 100 is handled; other messages are ignored. If the Bundle lacks
            // "carModelId", getInt yields 0, which sends isOpen down its model-check path.
            if(msg.what==100){
                int carModelId;
                Bundle data = msg.getData();  //获取msg携带过来的Bundle数据
                carModelId = data.getInt("carModelId");
                isOpen(carModelId);
            }
        }
    }


    /**
     * Id 0 means no model was given. If the device then has no applied model, the model picker
     * opens in a new task and nothing loads. Otherwise getModelApply maps the id, as a string, to
     * a category; for example, id 0 with a model already applied passes "0". A type other than
     * "1000" becomes TYPE and hides the left category menu, while "1000" leaves TYPE and the menu
     * unchanged. Either way, the list for TYPE is fetched off the main thread and PreloadService
     * is started with byValue "preload".
     */
    public void isOpen(int carModelId){
        if(carModelId == 0 && !ShopDevice.isModelApply(ShopActivity.this)){
            Intent intent = new Intent(ShopActivity.this, ChangeModelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            String type = ShopDevice.getModelApply(ShopActivity.this,String.valueOf(carModelId));
            if(!type.equals("1000")){
                TYPE = type;
                leftMenuLayout.setVisibility(View.GONE);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackagerUtils.getMarketAppInfo(TYPE,ShopActivity.this);
                }
            }).start();

            Intent intent = new Intent(ShopActivity.this, PreloadService.class);
            intent.putExtra("byValue","preload");
            startService(intent);
        }
    }

    /**
     * Progress image shown from initViews until the first onSuccess clears it.
     */
    ImageView ivProgress;
    Animation animation;
    private void initViews(){
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
        animation = AnimationUtils.loadAnimation(this, R.anim.dialog_progress_anim_eagaudioimage);
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);

        fm = getSupportFragmentManager();

        leftMenuLayout = (LinearLayout) findViewById(R.id.ll_left_menu);
        leftMapLayout = (LinearLayout) findViewById(R.id.ll_left_map);
        leftAudioLayout = (LinearLayout) findViewById(R.id.ll_left_audio);
        leftSocialLayout = (LinearLayout) findViewById(R.id.ll_left_social);
        leftOtherLayout = (LinearLayout) findViewById(R.id.ll_left_other);

        mapLayout = (LinearLayout) findViewById(R.id.ll_map);
        audioLayout = (LinearLayout) findViewById(R.id.ll_audio);
        socialLayout = (LinearLayout) findViewById(R.id.ll_social);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        mapLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

        mapIndicatorIV = (ImageView) findViewById(R.id.iv_map_indicator);
        audioIndicatorIV = (ImageView) findViewById(R.id.iv_audio_indicator);
        socialIndicatorIV = (ImageView) findViewById(R.id.iv_social_indicator);
        otherIndicatorIV = (ImageView) findViewById(R.id.iv_other_indicator);

        ivProgress.setVisibility(View.VISIBLE);
        ivProgress.startAnimation(animation);
    }

    /**
     * position is the parsed category code: 1 social, 2 audio/video, 3 life/navigation, and 4 and
     * 5 both the other fragment. All four are hidden first, so only the chosen one stays visible;
     * a position with no case leaves all hidden and the tab highlights unchanged. Each fragment is
     * created once, with the list in its arguments under "list" and its category tag. Later calls
     * only show it and pass the new list to refreshData. The selected tab gets the red background
     * and a visible indicator, and the others get gray and an invisible one.
     */
    private void showFragment(int position,ArrayList<AppInfo> mAppInfoList){
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        Bundle bundle = new Bundle();
        switch (position){
            case 1: //电话
                if( null == socialFragment){
                    socialFragment = new SocialFragment();
                    bundle.putParcelableArrayList("list",mAppInfoList);
                    socialFragment.setArguments(bundle);
                    ft.add(R.id.fl_shop_content, socialFragment, TYPE_PHONE);
                }else{
                    ft.show(socialFragment);
                    socialFragment.refreshData(mAppInfoList);
                }
                mapLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                audioLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                socialLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
                otherLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                mapIndicatorIV.setVisibility(View.INVISIBLE);
                audioIndicatorIV.setVisibility(View.INVISIBLE);
                socialIndicatorIV.setVisibility(View.VISIBLE);
                otherIndicatorIV.setVisibility(View.INVISIBLE);
                break;
            case 2: //音乐/视频
                if( null == audiovisualFragment){
                    audiovisualFragment = new AudiovisualFragment();
                    bundle.putParcelableArrayList("list",mAppInfoList);
                    audiovisualFragment.setArguments(bundle);
                    ft.add(R.id.fl_shop_content,audiovisualFragment, TYPE_MUSIC);
                }else{
                    ft.show(audiovisualFragment);
                    audiovisualFragment.refreshData(mAppInfoList);
                }
                mapLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                audioLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
                socialLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                otherLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                mapIndicatorIV.setVisibility(View.INVISIBLE);
                audioIndicatorIV.setVisibility(View.VISIBLE);
                socialIndicatorIV.setVisibility(View.INVISIBLE);
                otherIndicatorIV.setVisibility(View.INVISIBLE);
                break;
            case 3: //生活/导航
                if( null == lifeMapFragment){
                    lifeMapFragment = new LifeMapFragment();
                    bundle.putParcelableArrayList("list",mAppInfoList);
                    lifeMapFragment.setArguments(bundle);
                    ft.add(R.id.fl_shop_content,lifeMapFragment, TYPE_NAVIGATION);
                }else{
                    ft.show(lifeMapFragment);
                    lifeMapFragment.refreshData(mAppInfoList);
                }
                mapLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
                audioLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                socialLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                otherLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                mapIndicatorIV.setVisibility(View.VISIBLE);
                audioIndicatorIV.setVisibility(View.INVISIBLE);
                socialIndicatorIV.setVisibility(View.INVISIBLE);
                otherIndicatorIV.setVisibility(View.INVISIBLE);
                break;
            case 4://其他
            case 5://其他热门
                if( null == otherFragment){
                    otherFragment = new OtherFragment();
                    bundle.putParcelableArrayList("list",mAppInfoList);
                    otherFragment.setArguments(bundle);
                    ft.add(R.id.fl_shop_content,otherFragment, TYPE_OTHER);
                }else{
                    ft.show(otherFragment);
                    otherFragment.refreshData(mAppInfoList);
                }
                mapLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                audioLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                socialLayout.setBackgroundColor(getResources().getColor(R.color.colorGray_393D43));
                otherLayout.setBackgroundColor(getResources().getColor(R.color.colorRed_E74E3E));
                mapIndicatorIV.setVisibility(View.INVISIBLE);
                audioIndicatorIV.setVisibility(View.INVISIBLE);
                socialIndicatorIV.setVisibility(View.INVISIBLE);
                otherIndicatorIV.setVisibility(View.VISIBLE);
                break;
        }
        // commitAllowingStateLoss lets this commit run even after the activity's state was saved,
        // which can happen because results arrive asynchronously. Such a change is not kept in the
        // saved state if the activity is then recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Null checks skip categories not created yet; hiding a fragment that is already hidden
     * changes nothing.
     */
    private void hideFragment( FragmentTransaction ft){
        if( null != lifeMapFragment){
            ft.hide(lifeMapFragment);
        }
        if( null != audiovisualFragment){
            ft.hide(audiovisualFragment);
        }
        if( null != socialFragment){
            ft.hide(socialFragment);
        }
        if( null != otherFragment){
            ft.hide(otherFragment);
        }
    }

    /**
     * A tab click only starts a background fetch for its category; the highlight and the visible
     * fragment change later, in onSuccess. The back image closes the screen.
     */
    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.iv_back){
            finish();
        }else if(v.getId() == R.id.ll_map){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackagerUtils.getMarketAppInfo(TYPE_NAVIGATION,ShopActivity.this);
                }
            }).start();
        }else if(v.getId() == R.id.ll_audio){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackagerUtils.getMarketAppInfo(TYPE_MUSIC,ShopActivity.this);
                }
            }).start();
        }else if(v.getId() == R.id.ll_social){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackagerUtils.getMarketAppInfo(TYPE_PHONE,ShopActivity.this);
                }
            }).start();
        }else if(v.getId() == R.id.ll_other){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PackagerUtils.getMarketAppInfo(TYPE_OTHER,ShopActivity.this);
                }
            }).start();
        }
    }
    @Override
    public void onSuccess(final String type, final ArrayList<AppInfo> list) {
        sendRefreshMessage(new RefreshUi(){
            @Override
            public void refresh() {
                ivProgress.clearAnimation();
                ivProgress.setVisibility(View.GONE);
                showFragment(Integer.parseInt(type), list);
                TYPE = type;
            }
        });
    }



    @Override
    public void onFail() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifeMapFragment = null;
        audiovisualFragment =null;
        socialFragment = null;
        otherFragment = null;
    }
}
