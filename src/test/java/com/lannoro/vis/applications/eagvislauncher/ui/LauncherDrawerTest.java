/*
 * Drives the launcher's drawer and startup dialogs under Robolectric, with the vendor, files and
 * oss fields recording what the app sent. A new device gets an alias and can upload an avatar. The
 * binding and chat QR dialogs load their images, and the LAN button opens the connect guide.
 * Pending install or uninstall instructions are listed in a dialog, carried out or cancelled, and
 * then cleared at the vendor. Background work is awaited with until(), and the main looper is
 * idled before a dialog fragment is looked up by tag.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.igexin.sdk.PushManager;
import com.lannoro.vis.applications.eagvislauncher.fragment.AppDialogFragment;
import com.lannoro.vis.applications.eagvismarket.util.DownloadManager;
import com.lannoro.vis.applications.resources.ui.WelcomeActivity;
import com.lannoro.vis.applications.single.R;
import com.lannoro.vis.utils.DeviceInfoPreferences;
import com.lannoro.vis.utils.EagDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

/** Device alias and avatar, the QR dialogs, pending cloud instructions. */
@RunWith(RobolectricTestRunner.class)
public class LauncherDrawerTest extends LauncherTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Turns the ImageView's bitmap back into the QR payload. The ARGB pixels are copied with a
     * stride of the bitmap width, binarized by HybridBinarizer and read by QRCodeReader, which
     * throws when no code is found.
     */
    private static String decode(ImageView qr) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * Idles the main looper first, so a show() still pending as a fragment transaction is
     * committed. The tag must then exist, or the call chain throws a NullPointerException. Returns
     * the dialog's decor view so findViewById reaches all of its content.
     */
    private View dialog(MainActivity home, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void newDeviceGetsAnAliasAndANewAvatarGoesToOssAndTheVendor() throws Exception {
        serve(true, false, true);
        MainActivity home = home();
        String id = EagDevice.getUniqueID(app);
        View drawer = home.findViewById(R.id.left_drawer_menu);
        // unknown to the vendor: a random alias is given, kept by the vendor and shown in the drawer
        until(() -> vendor.devices.containsKey(id) && text(drawer, R.id.tv_user_name).equals(vendor.devices.get(id).get("alias").getAsString()));
        // The alias has the form Car followed by digits, for example Car 4821. The until above
        // already ties the drawer text to the alias the vendor stored for this device id.
        assertTrue(text(drawer, R.id.tv_user_name).matches("Car \\d+"));

        // A long press on the avatar asks for a picture with ACTION_GET_CONTENT for a result. The
        // test answers with a file URI to a PNG copied into the cache directory.
        home.findViewById(R.id.user_avatar).performLongClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(app.getCacheDir(), "van.png");
        byte[] image = Files.readAllBytes(new File("stubs/data/files/icon/com.example.maps.png").toPath());
        Files.write(picked.toPath(), image);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String url = "http://127.0.0.1:9400/lannoro-img/deviceimg/van.png";
        // The saved URL is polled because the upload finishes later. The stored object must then
        // equal the picked bytes exactly, and last the vendor's device record gets the same
        // imageUrl.
        until(() -> url.equals(DeviceInfoPreferences.getInstance(app).getVehicleDevices().getImageUrl()));
        assertArrayEquals(image, Files.readAllBytes(oss.object("lannoro-img", "deviceimg/van.png")));
        until(() -> vendor.devices.get(id).has("imageUrl") && url.equals(vendor.devices.get(id).get("imageUrl").getAsString()));
    }

    @Test
    public void qrDialogsForBindingWeChatAndTheLan() throws Exception {
        serve(true, true, false);
        MainActivity home = home();
        String id = EagDevice.getUniqueID(app);
        // Binding QR: the payload carries this device's unique id under mac and the push client id
        // under cid. A BitmapDrawable in the view means the code has been drawn.
        home.findViewById(R.id.ll_bound).performClick();
        ImageView bindQr = dialog(home, "boundFragment").findViewById(R.id.iv_tdc);
        until(() -> bindQr.getDrawable() instanceof BitmapDrawable);
        assertEquals("{\"iccid\":\"\",\"mac\":\"" + id + "\",\"cid\":\"" + PushManager.getInstance().getClientid(app) + "\",\"EAGVIS\":\"mac\"}", decode(bindQr));

        home.findViewById(R.id.ll_wechat).performClick();
        View weChat = dialog(home, "weChatFragment");
        // The chat dialog fetches its image from the files host at /qrcode/wechat.png and hides
        // its progress view once the image is in.
        until(() -> files.requests.contains("/qrcode/wechat.png"));
        until(() -> weChat.findViewById(R.id.ivProgress).getVisibility() == View.GONE);

        // The LAN button does two things. It starts the welcome guide with flagActivity
        // PhoneConnect, and it shows the scanConnectFragment dialog, whose image is only checked
        // for presence here.
        home.findViewById(R.id.ll_scan_connect).performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("PhoneConnect", guide.getStringExtra("flagActivity"));
        // its QR code (the local address: ScanConnectFragmentTest) beside the guide's connect page
        ImageView lanQr = dialog(home, "scanConnectFragment").findViewById(R.id.iv_tdc);
        until(() -> lanQr.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void weChatQrIsAskedFourTimesThenTimesOut() throws Exception {
        // no vendor stand-in: every request fails
        MainActivity home = home();
        // serve() is never called in this test, so each request for the chat QR fails. The test
        // waits for the timeout toast, then reads the fragment's private count field, which is 3
        // at that point.
        home.findViewById(R.id.ll_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> home.getString(R.string.timeout).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, (int) ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentByTag("weChatFragment"), "count"));
    }

    @Test
    public void pendingInstructionsInstallAndUninstall() throws Exception {
        serve(true, true, false);
        // Downloads go under external storage for this run. FileProvider keeps its path strategies
        // in the static sCache map, so the map is replaced with an empty one to drop entries
        // cached by earlier tests in the same JVM.
        DownloadManager.APK_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/apk/";
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Maps must be installed for its uninstall instruction to apply. Road Chat is added with
        // type 2 and Maps with type 1, and the dialog lists them in that order.
        install("com.example.maps", "Maps");
        String id = EagDevice.getUniqueID(app);
        vendor.addInstruction(id, "com.example.chat", "Road Chat", 2);
        vendor.addInstruction(id, "com.example.maps", "Maps", 1);
        MainActivity home = home();
        View dialog = dialog(home, "AppDialogFragment");
        RecyclerView list = dialog.findViewById(R.id.listview);
        // the install's download address and icon come from the vendor's catalogue
        until(() -> list.getChildCount() == 2 && files.requests.contains("/icon/com.example.chat.png"));
        // Row 0 shows the type-2 instruction with the install label, and row 1 shows the type-1
        // instruction with the uninstall label.
        assertEquals("Road Chat", text(list.getChildAt(0), R.id.app_name));
        assertEquals("安装", text(list.getChildAt(0), R.id.app_state));
        assertEquals("卸载", text(list.getChildAt(1), R.id.app_state));

        // One press on btn_do carries out both rows. The uninstall intent for Maps is started
        // first, the vendor's list for the device is emptied, and then the installer intent for
        // the downloaded com.example.chat.apk follows.
        dialog.findViewById(R.id.btn_do).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.maps", uninstall.getDataString());
        until(() -> vendor.instructions.get(id).size() == 0);
        // downloaded from the market's file host, then handed to the installer
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(DownloadManager.APK_PATH, "com.example.chat.apk").isFile());
    }

    @Test
    public void eachDownloadNoticeDismissesItself() throws Exception {
        serve(true, true, false);
        // With delayMs at 0 the files host answers at once. The press waits until every listed
        // item has its apk URL from the catalogue.
        files.delayMs = 0;
        DownloadManager.APK_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/apk/";
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        String id = EagDevice.getUniqueID(app);
        vendor.addInstruction(id, "com.example.chat", "Road Chat", 2);
        vendor.addInstruction(id, "com.example.radio", "Net Radio", 2);
        MainActivity home = home();
        AppDialogFragment fragment = (AppDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AppDialogFragment");
        until(() -> fragment.getAnyTypes().stream().allMatch(type -> type.getApkUrl() != null));
        dialog(home, "AppDialogFragment").findViewById(R.id.btn_do).performClick();
        // swiping a notice away names that notice
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notices 100 and 101 are checked, one per download. Each notice's delete intent carries a
        // type extra equal to its own id, so a swipe names the notice it removed.
        for (int notice : new int[]{100, 101}) {
            PendingIntent dismissed = shadowOf(notices).getNotification(notice).deleteIntent;
            assertEquals(notice, shadowOf(dismissed).getSavedIntent().getIntExtra("type", -1));
        }
        until(() -> vendor.instructions.get(id).size() == 0);
    }

    @Test
    public void cancelClearsThePendingInstructionsAndTheNextStartShowsNoDialog() throws Exception {
        serve(true, false, false);
        String id = EagDevice.getUniqueID(app);
        vendor.addInstruction(id, "com.example.chat", "Road Chat", 2);
        MainActivity home = home();
        AppDialogFragment fragment = (AppDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AppDialogFragment");
        // Cancel hides the dialog, so isSHOW reads false, and still has the vendor clear the list.
        // A second home() then finds no instructions and adds no AppDialogFragment.
        dialog(home, "AppDialogFragment").findViewById(R.id.btn_cancel).performClick();
        assertFalse(fragment.isSHOW());
        until(() -> vendor.instructions.get(id).size() == 0);
        assertNull(home().getSupportFragmentManager().findFragmentByTag("AppDialogFragment"));
    }
}
