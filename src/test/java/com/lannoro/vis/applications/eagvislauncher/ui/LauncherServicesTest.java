/*
 * Covers launcher work that runs beside the screens. The installed-app list goes to the vendor at
 * start and after a package change. A self-update is offered, downloaded, and installed on the
 * next start. Track and speed are shown from other apps' notifications and a broadcast. A desktop
 * build opens the home screen after boot with a delay. The tizi login screen shows either a QR
 * code or the stored logins. Results are read through Robolectric shadows and polled with until().
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lannoro.vis.applications.eagvislauncher.service.MyNotificationListenerService;
import com.lannoro.vis.applications.eagvislauncher.util.ConstantCommon;
import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.mq.helper.SQLiteHelper;
import com.lannoro.vis.applications.single.R;
import com.lannoro.vis.applications.tizi.ui.TiziMainActivity;
import com.lannoro.vis.utils.EagDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/** The installed-app list to the vendor, self-update, track info from other players, boot start, the tizi login screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherServicesTest extends LauncherTestBase {

    /** A "desktop" build, the one version type the boot start serves. */
    public static class DesktopApp extends App {
        @Override
        public String getVersionType() {
            return "desktop";
        }
    }

    @Test
    public void installedAppsAreUploadedAtStartAndAfterPackageChanges() throws Exception {
        serve(true, false, false);
        install("com.example.maps", "Maps");
        home();
        String device = EagDevice.getUniqueID(app);
        // String.valueOf turns a missing entry into the text null, so the poll keeps waiting
        // instead of throwing while the vendor has nothing for the device yet.
        until(() -> String.valueOf(vendor.ownerApps.get(device)).contains("\"Maps\""));
        install("com.example.radio", "Radio");
        // as the system delivers it to the manifest's receiver (Robolectric drops the receiver's data scheme)
        new MainActivity.AppInfoReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.radio")));
        until(() -> vendor.ownerApps.get(device).toString().contains("com.example.radio"));
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndItsApkInstalledOnTheNextStart() throws Exception {
        // FileProvider's static sCache is emptied so the content URI is built from this test's
        // storage paths, and the apk directory is set under external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ConstantCommon.ADDRESS_APK_DIR = Environment.getExternalStorageDirectory() + "/EAGVIS/Apk";
        serve(true, true, false);
        files.delayMs = 0;
        home();
        // offer() is polled because the update check finishes later. The dialog shows the served
        // release notes, and OK starts a download that the zero delay lets finish quickly.
        until(() -> offer() != null);
        Dialog offer = offer();
        assertEquals("Fixes and a faster market.", ((TextView) offer.findViewById(R.id.tv_update_info)).getText().toString());
        offer.findViewById(R.id.btn_ok).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, started());
        // The download is named after the package, a dash and version 2, and must have the same
        // length as the served file.
        File apk = new File(ConstantCommon.ADDRESS_APK_DIR, "com.lannoro.vis.applications.single-2.apk");
        assertEquals(new File("stubs/data/files/apk/com.lannoro.vis.applications.single-2.apk").length(), apk.length());

        // the next start finds the newer apk downloaded: a dialog that cannot be cancelled offers its install
        ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
        // An activity handling ACTION_VIEW for the APK MIME type is registered so the install
        // intent resolves on the second start.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, view);
        MainActivity home = home();
        // The second home() finds the downloaded apk and shows an AlertDialog that cannot be
        // cancelled. Its OK asks the installer for a result with a content URI from
        // com.lannoro.vis.fileprovider.
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(install).isCancelable());
        install.findViewById(R.id.btn_ok).performClick();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.lannoro.vis.fileprovider", asked.getData().getAuthority());
    }

    /**
     * Returns the first shown dialog that contains tv_update_info, or null so until() keeps
     * polling.
     */
    private static Dialog offer() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_update_info) != null).findFirst().orElse(null);
    }

    @Test
    public void anotherPlayersNotificationShowsItsTrackOnTheHomeScreen() throws Exception {
        MainActivity home = home();
        // The speed broadcast's speedString of 36 is shown as 36km/h and must still be shown after
        // the track update.
        app.sendBroadcast(new Intent("speed").putExtra("speedString", "36"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("36km/h", home.speedTv.getText().toString());
        Notification playing = new Notification.Builder(app, "music")
                .setContentTitle("Blue Train").setContentText("John Coltrane").build();
        // A notification from another player package is handed straight to the listener service.
        // Its title and text become musicName and musicSonger.
        Robolectric.buildService(MyNotificationListenerService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "cn.kuwo.player", "cn.kuwo.player", 1, null, 0, 0, playing, Process.myUserHandle(), null, 0));
        until(() -> "Blue Train".equals(home.musicName.getText().toString()));
        assertEquals("John Coltrane", home.musicSonger.getText().toString());
        assertEquals("36km/h", home.speedTv.getText().toString());
    }

    @Test
    public void notificationsOfOtherLayoutsAreSkipped() {
        // the download notice's layout: child 1 is a progress bar and there is no child 2
        Notification other = new Notification.Builder(app, "other").setContentTitle("Road Chat").build();
        // Three packages each post a notification whose big view uses view_notify_item. The
        // listener must send no getMusicNameAndSonger broadcast for any of them.
        other.bigContentView = new RemoteViews(app.getPackageName(), R.layout.view_notify_item);
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();
        for (String pkg : new String[]{"com.example.chat", "com.netease.cloudmusic", "com.kugou.android"}) {
            listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, other, Process.myUserHandle(), null, 0));
        }
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(sent -> "getMusicNameAndSonger".equals(sent.getAction())));
    }

    @Test
    @Config(application = DesktopApp.class)
    public void bootOpensTheHomeScreenOfADesktopBuild() throws Exception {
        // Nothing is started right after the boot broadcast is handled. until() then waits out the
        // delay for MainActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started()); // it waits 5 s
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void tiziLoginShowsTheQrWithNoUserAndTheStoredLoginsOtherwise() throws Exception {
        serve(true, false, false);
        // as a "tizi" build's guide opens it
        Intent open = new Intent().setComponent(new ComponentName(app, TiziMainActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TiziMainActivity login = Robolectric.buildActivity(TiziMainActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.in_view_qrcode1).getVisibility());
        ImageView qr = login.findViewById(R.id.iv_qrcode);
        until(() -> qr.getDrawable() != null);

        // After one user row is stored, a freshly built activity hides the QR view and lists that
        // single login.
        new SQLiteHelper(app).insertUserBean("L1001", "{\"lannoroId\":\"L1001\"}");
        login = Robolectric.buildActivity(TiziMainActivity.class, open).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.in_view_qrcode1).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.in_view_qrcode).getVisibility());
        assertEquals(1, ((RecyclerView) login.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
