/*
 * Listens to posted status-bar notifications, tries to pull the current track name and singer out
 * of three known player packages, then broadcasts them to the rest of the app.
 * onNotificationPosted picks a strategy by package name. Two packages are read by inflating their
 * expanded RemoteViews and walking fixed child indices, and the third from the notification's
 * title and text extras. It then logs the expanded view tree for any package, and sends an intent
 * only when a track name was found. The connection and creation hooks add nothing, and removal
 * only logs.
 */
package com.lannoro.vis.applications.eagvislauncher.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannoro.vis.utils.EagLog;

public class MyNotificationListenerService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // musicName and muiscSinger stay empty unless a case below fills them; an empty musicName
        // suppresses the broadcast at the end.
        String packageName = sbn.getPackageName();
        String musicName = "";
        String muiscSinger = "";

        // Title and text extras are read for every notification, but only the second case uses
        // them as track and singer; either may be null, which TextUtils.isEmpty treats as empty.
        String muiscTitle = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);
        String muiscArtistName = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
        switch (packageName) {
            case "com.netease.cloudmusic": //网易云音乐

                if (sbn.getNotification().bigContentView != null) {

                    // apply inflates the expanded RemoteViews into a local view tree in this
                    // service's context, so its children can be inspected by index.
                    View mView = sbn.getNotification().bigContentView.apply(this, null);
                    try {
                        ViewGroup view = (ViewGroup) mView;
                        //意外，不能直接用sbn.getNotification().bigContentView获取到的View

                        TextView musicname_tv = (TextView) ((ViewGroup) view.getChildAt(2)).getChildAt(0);
                        TextView singername_tv = (TextView) ((ViewGroup) view.getChildAt(2)).getChildAt(1);

                        // Track is the first text child and singer the second, both inside the
                        // root's child at index 2; a tree of another shape throws a cast or null
                        // error and lands in the catch.
                        musicName = musicname_tv.getText().toString();
                        muiscSinger = singername_tv.getText().toString();
                        EagLog.e("获取第三方得音乐内容ttt", "9999");
                    } catch (ClassCastException | NullPointerException e) {
                        // another layout (e.g. another version of the player): no track read
                        musicName = "";
                    }
                }

                break;
            case "cn.kuwo.player": //酷我音乐

                musicName = muiscTitle;
                muiscSinger = muiscArtistName;

                break;
            case "com.kugou.android": //酷狗音乐
                if (sbn.getNotification().bigContentView != null) {
                    View mView2 = sbn.getNotification().bigContentView.apply(this, null);
                    try {
                        ViewGroup view2 = (ViewGroup) mView2;

                        // Path is root child 2, then its child 1, then children 0 and 1, with each
                        // level cast to LinearLayout; e.g. a root with only two children gives
                        // null from getChildAt(2), the catch resets musicName, and any singer left
                        // set is never sent.
                        musicName = ((TextView) ((LinearLayout) ((LinearLayout) view2.getChildAt(2)).getChildAt(1)).getChildAt(0)).getText().toString();
                        muiscSinger = ((TextView) ((LinearLayout) ((LinearLayout) view2.getChildAt(2)).getChildAt(1)).getChildAt(1)).getText().toString();
                        EagLog.e("获取第三方得音乐内容kugou", musicName + ":::" + muiscSinger);
                    } catch (ClassCastException | NullPointerException e) {
                        // another layout (e.g. another version of the player): no track read
                        musicName = "";
                    }
                }

                break;

        }

        EagLog.e("获取第三方得音乐内容", "开始：" + muiscTitle + "::" + muiscArtistName + "::" + packageName);

        // Runs for every package that has an expanded view, including those handled above, and
        // only logs. It walks the root's direct children and one level below, printing text and
        // seek-bar progress, without touching musicName or muiscSinger.
        if (sbn.getNotification().bigContentView != null) {
            EagLog.e("获取第三方得音乐内容ttt", "找不到");
            View mView = sbn.getNotification().bigContentView.apply(this, null);
            try {
                ViewGroup view = (ViewGroup) mView;
                // These casts at child 1 act as a shape check: if one fails, the catch skips the
                // whole logging loop.
                TextView musicname_tv = (TextView) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
                TextView singername_tv = (TextView) ((ViewGroup) view.getChildAt(1)).getChildAt(1);
                EagLog.e("获取第三方得音乐内容ttt", view.getChildCount() + "");

                for (int i = 0; i < view.getChildCount(); i++) {
                    EagLog.e("获取第三方得音乐内容LinearLayout", view.getChildAt(i).getClass().getName() + ":" + i);
                    if (view.getChildAt(i) instanceof TextView) {
                        EagLog.e("获取第三方得音乐内容ttt11", ((TextView) view.getChildAt(i)).getText() + "");
                    } else if (view.getChildAt(i) instanceof ViewGroup) {
                        for (int j = 0; j < ((ViewGroup) view.getChildAt(i)).getChildCount(); j++) {
                            if (((ViewGroup) view.getChildAt(i)).getChildAt(j) instanceof TextView) {
                                EagLog.e("获取第三方得音乐内容ttt22", ((TextView) (((ViewGroup) view.getChildAt(i)).getChildAt(j))).getText() + "" + i + ":" + j);
                            } else if (((ViewGroup) view.getChildAt(i)).getChildAt(j) instanceof SeekBar) {
                                EagLog.e("获取第三方得音乐内容ttt888", "" + "888" + ((SeekBar) (((ViewGroup) view.getChildAt(i)).getChildAt(j))).getProgress());
                            }


                        }

                    } else if (view.getChildAt(i) instanceof LinearLayout) {
                        EagLog.e("获取第三方得音乐内容LinearLayout", ((LinearLayout) view.getChildAt(i)).getChildCount() + "");
                    } else {
                        EagLog.e("获取第三方得音乐内容ttt333", "" + view.getChildAt(i).getClass().getSimpleName());

                    }

                }
            } catch (ClassCastException | NullPointerException e) {
                // a tree of another shape: nothing more to log
            }
        }

        EagLog.e("获取第三方得音乐内容ttt55555", musicName +":::"+ muiscSinger);
        // The action and extra keys must match exactly on the receiving side, spelling muiscSinger
        // included; the singer may be empty or null when only the name was found.
        if (!TextUtils.isEmpty(musicName)) {

            Intent intent = new Intent("getMusicNameAndSonger");

            intent.putExtra("musicName", musicName);
            intent.putExtra("muiscSinger", muiscSinger);
            sendBroadcast(intent);
            EagLog.e("获取第三方得音乐内容ttt", "99996666");
        }


    }

    /**
     * Sends nothing, so receivers are not told when a player's notification goes away.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        EagLog.e("获取第三方得音乐内容", "开始3：");
    }
}
