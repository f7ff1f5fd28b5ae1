/*
 * Shows a first-run guide as a ViewPager of inflated layouts, then starts a main screen chosen by
 * the application's version type. onCreate picks the page layouts, requests any missing runtime
 * permissions, and wires the buttons and privacy link on the last page. It also installs a page
 * listener that opens an agreement dialog the first time a guide page is scrolled. The dialog's
 * text is fetched over HTTP. Accepting calls enter(), which stores launch flags and starts the
 * target activity; cancelling or dismissing stores the opposite flag and finishes. The
 * "flagActivity" extra decides which of three buttons the last page shows.
 */
package com.lannoro.vis.applications.resources.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.adapter.GuideViewPagerAdapter;
import com.lannoro.vis.applications.resources.permission.FloatWindowManager;
import com.lannoro.vis.applications.resources.utils.ConfigPreferences;
import com.lannoro.vis.car.EagvisApplication;
import com.lannoro.vis.utils.EagLog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private GuideViewPagerAdapter adapter;
    private ViewPager mViewPager;
    /**
     * One inflated view per entry of pics, in the same order, handed to the pager adapter; the
     * last one holds the buttons and privacy text.
     */
    private List<View> pageViews = new ArrayList<>();

    /**
     * Default page set; onCreate reassigns this static array on every launch from the version
     * type, so the initial value is always overwritten before use.
     */
    private static int[] pics = {R.layout.guid_view1, R.layout.guid_view2,
            R.layout.guid_view3, R.layout.guid_view4, R.layout.guid_view5,};
    ImageView startIV;
    ImageView closeIV;
    ImageView connectIV;
    private CheckBox checkBox;
    /**
     * Copied from the launching intent's "flagActivity" extra; null means a normal first launch,
     * "Settings" or "PhoneConnect" replace the start button.
     */
    public String flagActivity;
    private TextView tvPrivacy;
    /**
     * Created in initData, which runs only while inflating the last page, so it is set before the
     * pager and its scroll listener exist.
     */
    ClickableSpan clickSpanPrivacy;
    /**
     * Kept so the dialog callbacks can finish this activity.
     */
    private WelcomeActivity mActivity;
    // Set once the agreement has been opened from a page scroll, so later scroll callbacks on the
    // same page do not open it again.
    private boolean privacyShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mActivity = this;
        String versionType = EagvisApplication.getInstance().getVersionType();
        // "appstore" gets a single page (index 0); every other type, including unknown ones, gets
        // the five-page set (indices 0 to 4). PageChangeListener relies on these indices.
        switch (versionType) {
            case "appstore":
                pics = new int[]{R.layout.guid_view6};
                break;
            default:
                pics = new int[]{R.layout.guid_view1, R.layout.guid_view2,
                        R.layout.guid_view3, R.layout.guid_view4, R.layout.guid_view5,};
                break;
        }
        if ("tizi".equals(versionType)){
            // Only the "tizi" version type asks the float-window manager to apply for or show its
            // window, passing this activity and no callback.
            FloatWindowManager.getInstance().applyOrShowFloatWindow(this,null);
        }
        flagActivity = getIntent().getStringExtra("flagActivity");

        // Runs before any page is built, so the permission prompt may appear over the guide.
        checkSelfPermission();

        for (int i = 0; i < pics.length; i++) {
            View view = LayoutInflater.from(this).inflate(pics[i], null);
            // Only the last page's layout is searched for the checkbox, privacy text and the three
            // buttons, so those ids must exist in whichever layout ends the set.
            if (i == pics.length - 1) {
                checkBox = (CheckBox)view.findViewById(R.id.checkBox);
                tvPrivacy = (TextView) view.findViewById(R.id.tv_privacy);
                startIV = (ImageView)view.findViewById(R.id.launch_start);
                startIV.setImageResource(R.drawable.launch_btn);
                // The tags set here are what onClick compares, so they must match the strings
                // tested there.
                startIV.setTag("enter");
                startIV.setOnClickListener(this);

                closeIV = (ImageView)view.findViewById(R.id.launch_close);
                closeIV.setImageResource(R.drawable.launch_close_btn);
                closeIV.setVisibility(View.GONE);
                closeIV.setTag("enter2");
                closeIV.setOnClickListener(this);
                connectIV = (ImageView)view.findViewById(R.id.launch_connect);
                connectIV.setImageResource(R.drawable.launch_connect_btn);
                connectIV.setVisibility(View.GONE);
                connectIV.setTag("enter3");
                connectIV.setOnClickListener(this);
                // With "Settings" only the close button shows; with "PhoneConnect" only the
                // connect button; otherwise only the start button. Close and connect both just
                // finish.
                if ("Settings".equals(flagActivity)) {
                    startIV.setVisibility(View.GONE);
                    closeIV.setVisibility(View.VISIBLE);
                }else if ("PhoneConnect".equals(flagActivity)){
                    startIV.setVisibility(View.GONE);
                    closeIV.setVisibility(View.GONE);
                    connectIV.setVisibility(View.VISIBLE);
                }

                // Must run after tvPrivacy is found, since initData styles it and creates
                // clickSpanPrivacy.
                initData();
            }
            pageViews.add(view);
        }
        adapter = new GuideViewPagerAdapter(pageViews);
        mViewPager = (ViewPager) findViewById(R.id.vp_guide);
        mViewPager.setAdapter(adapter);
        // Added after setAdapter; the listener reads clickSpanPrivacy and tvPrivacy set during the
        // loop above.
        mViewPager.addOnPageChangeListener(new PageChangeListener());
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the tag string set in onCreate rather than the view id.
        if(view.getTag().equals("enter")){
            enter();
        }else if(view.getTag().equals("enter2")){
            finish();
        }else if(view.getTag().equals("enter3")){
            finish();
        }

    }

    private void enter(){
        // Records first launch as done ("launch" false) and "use" as false; the dialog's cancel
        // and dismiss paths store "use" true instead.
        ConfigPreferences.getInstance(this).saveFirstLaunch("launch",false);
        ConfigPreferences.getInstance(this).saveNotUse("use",false);

        Intent intent = new Intent();
        String className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
        String versionType = EagvisApplication.getInstance().getVersionType();
        // Unlisted version types keep the MainActivity default assigned above.
        switch (versionType) {
            case "system":
                className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
                break;
            case "player":
                className = "com.lannoro.vis.applications.eagvisplayer.ui.MusicActivity";
                break;
            case "single":
                className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
                break;
            case "desktop":
                className = "com.lannoro.vis.applications.eagvislauncher.ui.MainActivity";
                break;
            case "tizi":
                className = "com.lannoro.vis.applications.tizi.ui.TiziMainActivity";
                break;
            case "appstore":
                className = "com.lannoro.vis.applications.eagvismarket.ui.ShopActivity";
                break;
        }
        ComponentName cn = EagvisApplication.getInstance().convertComponetName("com.lannoro.vis.applications.eaglauncher", className);
        // The activity is started from the application object rather than this activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cn);
        EagvisApplication.getInstance().startActivity(intent);
        // Closes the guide so Back from the new screen does not return to it.
        finish();
    }



    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels) {
            String versionType = EagvisApplication.getInstance().getVersionType();
            if("appstore".equals(versionType)){
                if (pageIndex == 0 && !privacyShown){
                    privacyShown = true;
                    clickSpanPrivacy.onClick(tvPrivacy);
                }
            }else {
                // When opened from Settings or PhoneConnect, the agreement is never opened
                // automatically.
                if (flagActivity == null) {
                  // Index 4 is the last of the five pages; for example, scrolling on page 2 does
                  // nothing.
                  if (pageIndex == 4 && !privacyShown) {
                    privacyShown = true;
                    clickSpanPrivacy.onClick(tvPrivacy);
                }
            }
            }
        }

        @Override
        public void onPageSelected(int pageIndex) {

        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void checkSelfPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.CALL_PHONE};
        // Collects only the permissions not yet granted.
        List<String> mPermissionList = new ArrayList<>();

        // Only permissions not yet granted are requested, all at once, with request code 1. If all
        // are granted, no request is made.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(WelcomeActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {//比较是否相等
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 1);
        }
    }

    /**
     * Sets up the clickable agreement title on the last page and builds the dialog it opens.
     */
    private void initData() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size is captured now and used later to make the dialog fill the screen.
        final int widthPixels = dm.widthPixels;
        final int heightPixels = dm.heightPixels;

        String str = "我同意并接受《用户软件服务及隐私保护协议》";
        SpannableStringBuilder style = new SpannableStringBuilder(str);

        clickSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The dialog view is inflated first so the async success callback can fill its
                // text views after the dialog is already showing.
                final View inflate = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_service_style, null);
                OkGo.<String>get("http://agreement.example/pi/3.0/privacy/index.php")
                        .cacheKey("cacheKey")
                        .cacheMode(CacheMode.NO_CACHE)       //针对此请求的缓存模式
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                EagLog.e("LocationInfo okgo1", response.body().toString());
                                TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
                                tv_title.setText("用户软件服务及隐私保护协议");
                                TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
                                String privacy = null;
                                String str = response.body().toString();
                                // Text before the first "<style>" tag, or the whole body when
                                // there is none.
                                String beforeStyle = str.indexOf("<style>") < 0 ? str : str.substring(0, str.indexOf("<style>"));
                                // Keeps the text before "<style>" and from "</style>" onward, and
                                // drops the body's last character. A body without the markers
                                // is kept whole.
                                String afterStyle = str.indexOf("<style>") < 0 || str.indexOf("</style>") < 0 ? "" : str.substring(str.indexOf("</style>"), str.length() - 1);
                                privacy = beforeStyle + afterStyle;
                                // Each "</br>" is followed by a literal "/n" marker, which
                                // survives HTML rendering as plain text and is turned into a real
                                // line break below.
                                privacy = privacy.replaceAll("</br>", "</br>/n");
                                tv_content.setText(Html.fromHtml(privacy));
                                // Reading back the rendered text drops all HTML formatting, so the
                                // dialog ends up with plain text.
                                privacy = tv_content.getText().toString();
                                privacy = privacy.replaceAll("/n", "\n");
                                tv_content.setText(privacy);
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                            }
                        });
                // show() is called before the window attributes are changed; the size set below
                // applies to the dialog already on screen.
                final Dialog dialog = new AlertDialog.Builder(WelcomeActivity.this)
                        .setView(inflate)
                        .show();

                // Any dismissal, including Back or a tap outside, stores "use" as true and closes
                // the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ConfigPreferences.getInstance(WelcomeActivity.this).saveNotUse("use",true);
                        mActivity.finish();
                    }
                });

                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.width = widthPixels;
                attributes.height = heightPixels;
                dialog.getWindow().setAttributes(attributes);
                // A transparent window background lets the inflated layout draw its own background
                // across the full screen.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                inflate.findViewById(R.id.tv_use).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepting goes through the same path as the start button: flags saved,
                        // target activity started, guide finished.
                        enter();
                    }
                });

                inflate.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same effect as the dismiss listener; the listener then runs again when
                        // dismiss() is called.
                        ConfigPreferences.getInstance(WelcomeActivity.this).saveNotUse("use",true);
                        mActivity.finish();
                        dialog.dismiss();
                    }
                });
            }
        };
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Indices 6 to 21 cover the bracketed agreement title, from the opening bracket to the end
        // of the 21-character string. Only that part is red and clickable.
        style.setSpan(clickSpanPrivacy, 6, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregroundColorSpan, 6, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacy.setText(style);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reads an asset file as UTF-8 text; returns null if the asset cannot be opened.
     */
    public String initAssets(String fileName) {
        String str = null;
        InputStream is = null;
        try {
            is = getAssets().open(fileName);
            str = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Joins lines with "\n" after each one, so "a\r\nb" becomes "a\nb\n". An empty stream yields
     * "". A read error returns the lines read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
