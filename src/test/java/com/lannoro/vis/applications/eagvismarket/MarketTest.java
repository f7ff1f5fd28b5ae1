/*
 * Tests the market app under Robolectric against VendorServer and FileServer, which setUp starts
 * fresh for each test and tearDown stops. Some market state is static: the apk folder,
 * FileProvider's cache, PackagerUtils' task and flag maps, and ShopAppInfoActivity.map. setUp
 * resets all of these before every test. A typical test fetches a category with category, shows it
 * in a LifeMapFragment and taps a slot with openFromGrid to reach ShopAppInfoActivity. It then
 * uses await to run the main looper until background work is done, and checks the result through
 * the FileServer request log or VendorServer's records.
 */
package com.lannoro.vis.applications.eagvismarket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lannoro.stubs.FileServer;
import com.lannoro.stubs.VendorServer;
import com.lannoro.vis.applications.eagvismarket.fragment.AudiovisualFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.LifeMapFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvismarket.fragment.SocialFragment;
import com.lannoro.vis.applications.eagvismarket.model.AppInfo;
import com.lannoro.vis.applications.eagvismarket.model.ViewObject;
import com.lannoro.vis.applications.eagvismarket.ui.ShopAppInfoActivity;
import com.lannoro.vis.applications.eagvismarket.util.DownloadManager;
import com.lannoro.vis.applications.eagvismarket.util.Network;
import com.lannoro.vis.applications.eagvismarket.util.PackagerUtils;
import com.lannoro.vis.applications.resources.base.BaseFragment;
import com.lannoro.vis.applications.resources.utils.Common;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.widget.TextRoundProgress;
import com.lannoro.vis.utils.EagDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The market's detail page, downloads and installs against VendorServer and FileServer. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private VendorServer vendor;
    private FileServer files;
    private Application app;

    @Before
    public void setUp() throws Exception {
        vendor = VendorServer.start();
        files = FileServer.start();
        // By default files are served without delay; tests raise delayMs to slow a transfer enough
        // to act on it midway.
        files.delayMs = 0;
        app = RuntimeEnvironment.getApplication();
        // Lets the shadow package manager allow package installs, so the install step can start
        // its activity.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // each test has storage of its own, while the apk folder and FileProvider's roots are static
        DownloadManager.APK_PATH = Environment.getExternalStorageDirectory() + "/EAGVIS/apk/";
        // A new empty map drops FileProvider's cached path strategies, so its roots are worked out
        // again for this test's storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Clears the static task, flag and slot maps that would otherwise carry an earlier test's
        // downloads and pages.
        PackagerUtils.taskMap.clear();
        PackagerUtils.flagMap.clear();
        ShopAppInfoActivity.map.clear();
    }

    @After
    public void tearDown() {
        files.stop();
        vendor.stop();
    }

    @Test
    public void detailPageShowsTheAppAndItsScreenshots() throws Exception {
        ShopAppInfoActivity page = openFromGrid(category("3"), 0);
        TextView name = page.findViewById(R.id.tv_apply_name);
        // The page fills in its fields from a later response, so the test waits until the name is
        // set.
        await(() -> name.length() > 0);
        assertEquals("Easy Maps", name.getText().toString());
        assertEquals("15万次安装  4.5分", text(page, R.id.tv_download_count));
        assertEquals("版本：1.5.0", text(page, R.id.tv_version_name));
        assertEquals("更新时间：2024-06-15", text(page, R.id.tv_update_time));
        assertEquals("Easy Maps for the car screen.", text(page, R.id.tv_apply_info));
        // The app has two screenshots, so the pager has two pages.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void downloadPausesResumesWhereItStoppedIsRecordedAndInstalls() throws Exception {
        TextRoundProgress button = openFromGrid(category("3"), 0).findViewById(R.id.progress_bar);
        // A 300 ms delay keeps the first download running long enough to be paused after some
        // progress.
        files.delayMs = 300;
        button.performClick();
        await(() -> button.getProgress() > 0);
        button.performClick();
        // The second click pauses the download, and the button then shows 继续.
        assertEquals("继续", button.getText());
        files.delayMs = 0;
        // With the delay removed, the third click resumes the download and lets it run to the
        // install.
        button.performClick();

        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lannoro.vis.fileprovider", install.getData().getAuthority());
        assertEquals("完成", button.getText());
        File apk = new File(DownloadManager.APK_PATH, "com.example.maps.apk");
        // The saved apk matches the served file byte for byte, so the two parts joined without gap
        // or overlap.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/apk/com.example.maps.apk")), Files.readAllBytes(apk.toPath()));
        // the second request asks for the rest only
        List<String> asked = apkRequests();
        assertEquals("/apk/com.example.maps.apk bytes=0-", asked.get(0));
        // The regex takes the start offset from the second request. For example,
        // "/apk/com.example.maps.apk bytes=12345-" gives 12345, which must be above 0 and below
        // the file's length.
        long resumedAt = Long.parseLong(asked.get(1).replaceAll(".*bytes=(\\d+)-", "$1"));
        assertTrue(resumedAt > 0 && resumedAt < apk.length());
        await(() -> vendor.appRecords.size() == 2);
        // Sorting the records as "applyId type" strings makes the check independent of the order
        // in which they arrived.
        assertEquals(Arrays.asList("5 download", "5 install"), vendor.appRecords.stream()
                .map(r -> r.get("applyId").getAsString() + " " + r.get("type").getAsString()).sorted().collect(Collectors.toList()));
    }

    @Test
    public void aDownloadOfAnotherSizeIsNotInstalled() throws Exception {
        ArrayList<AppInfo> apps = category("3");
        // A size other than the served file's size lets the download finish with 完成, but nothing
        // is installed and FINISH_APP stays unset.
        apps.get(0).setFileSize("8.50M");
        TextRoundProgress button = openFromGrid(apps, 0).findViewById(R.id.progress_bar);
        button.performClick();
        await(() -> "完成".equals(button.getText()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(SpUtil.getMap(app, "FINISH_APP"));
    }

    @Test
    public void anInstalledCurrentAppSaysSoAndItsPageOpensIt() throws Exception {
        // Installs parking at version 16 with a launcher activity, so its slot shows no_update and
        // the page's button opens com.example.parking.Main.
        install("com.example.parking", 16);
        ShopAppInfoActivity page = openFromGrid(category("3"), 1);
        assertEquals(app.getString(R.string.no_update), LifeMapFragment.map.get(1).getUpdateTV().getText().toString());
        page.findViewById(R.id.progress_bar).performClick();
        assertEquals(new ComponentName("com.example.parking", "com.example.parking.Main"), awaitStartedActivity().getComponent());
    }

    @Test
    public void categoryStatusesFollowInstalledPackagesAndThreeFailuresSayTimeout() throws Exception {
        install("com.example.maps", 14);
        install("com.example.parking", 16);
        List<Integer> statuses = category("3").stream().map(AppInfo::isUpdate).collect(Collectors.toList());
        // maps is older here, parking the same, fuel not installed
        assertEquals(Arrays.asList(1, 3, 2), statuses);

        // With the vendor server stopped, the request fails and onFail runs. The idle then lets
        // the posted toast show the timeout text.
        vendor.stop();
        AtomicBoolean failed = new AtomicBoolean();
        PackagerUtils.getMarketAppInfo("3", new PackagerUtils.Callback() {
            @Override
            public void onSuccess(String type, ArrayList<AppInfo> list) {
            }

            @Override
            public void onFail() {
                failed.set(true);
            }
        });
        await(failed::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteInstructionDownloadInstallsAndClearsTheInstruction() throws Exception {
        String device = EagDevice.getUniqueID(app);
        // The instruction is filed under this device's id, and the test later checks that the
        // download emptied that list.
        vendor.addInstruction(device, "com.example.weather", "Weather Now", 2);
        // as the launcher's app dialog builds it
        String url = "http://www.appmarket.example/apk/com.example.weather.apk";
        AppInfo info = new AppInfo();
        info.setPackageName("com.example.weather");
        info.setAppName("Weather Now");
        info.setFileSize("48.99K");
        info.setUpdateURL(url);
        PackagerUtils.flagMap.put(url, 0);
        List<AppInfo> finished = new ArrayList<>();
        // finished::add collects each AppInfo whose download completes, and no progress view is
        // passed.
        PackagerUtils.startDownBySelf(app, url, "com.example.weather", null, finished::add, info);

        // Waits for the getAppInfo broadcast, after which the instruction has been cleared, the
        // apk path has been recorded under its URL, and the install intent has been started.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "getAppInfo".equals(i.getAction())));
        assertEquals(0, vendor.instructions.get(device).size());
        assertEquals(Arrays.asList(info), finished);
        assertEquals(DownloadManager.APK_PATH + "com.example.weather.apk", SpUtil.<String, String>getMap(app, "FINISH_APP").get(url));
        assertEquals("com.lannoro.vis.fileprovider", shadowOf(app).getNextStartedActivity().getData().getAuthority());
    }

    @Test
    public void aFailedInstructionDownloadCanStartAgain() throws Exception {
        String url = "http://www.appmarket.example/apk/com.example.gone.apk";
        AppInfo info = new AppInfo();
        info.setUpdateURL(url);
        PackagerUtils.startDownBySelf(app, url, "com.example.gone", null, null, info);
        // asked again until the 404 has been reported: its download is then cancelled and may start anew
        await(() -> {
            PackagerUtils.startDownBySelf(app, url, "com.example.gone", null, null, info);
            // A second /apk/ request only appears once a repeated call actually starts a new
            // download of the missing file.
            return apkRequests().size() > 1;
        });
    }

    @Test
    public void anEmptySlotOnTheLastPageOpensNothing() {
        // Only two apps are given, so slot 4 on each grid has no app behind it.
        ArrayList<AppInfo> apps = new ArrayList<>(Arrays.asList(new AppInfo(), new AppInfo()));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (BaseFragment grid : new BaseFragment[]{new LifeMapFragment(), new AudiovisualFragment(), new SocialFragment(), new OtherFragment()}) {
            Bundle args = new Bundle();
            args.putParcelableArrayList("list", apps);
            grid.setArguments(args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        }
        for (Map<Integer, ViewObject> slots : Arrays.asList(LifeMapFragment.map, AudiovisualFragment.map, SocialFragment.map, OtherFragment.map)) {
            // Each grid fragment class keeps its slots in a static map by position, filled once
            // the fragment is shown above.
            slots.get(4).getLinearLayoutLL().performClick();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkDownloadOutlastsAStallFailsOnAMissingFileAndStaysCancelled() throws Exception {
        String url = "http://www.appstore.example/apk/com.example.chat.apk";
        File apk = new File(Common.APK_PATH, "com.example.chat.apk");
        // Removes any earlier copy so that only this download can produce the file compared below.
        apk.delete();
        files.delayMs = 600;
        // A 600 ms delay stalls the transfer, yet the download still ends in success.
        assertEquals("success", networkDownload(url));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/apk/com.example.chat.apk")), Files.readAllBytes(apk.toPath()));
        // the 404 is no apk
        assertEquals("failure", networkDownload("http://www.appstore.example/apk/com.example.none.apk"));

        apk.delete();
        files.delayMs = 0;
        AtomicReference<String> result = new AtomicReference<>();
        // The download is cancelled as soon as it starts. After one second its result must not be
        // success; it may be null or failure.
        Network.downloadFile(url, "com.example.chat", callback(result)).cancel();
        Thread.sleep(1000);
        assertNotEquals("success", result.get());
    }

    private static String networkDownload(String url) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // The package name is the file name without .apk; for example ".../com.example.chat.apk"
        // gives "com.example.chat".
        Network.downloadFile(url, url.replaceAll(".*/(.*)\\.apk", "$1"), callback(result));
        await(() -> result.get() != null);
        return result.get();
    }

    private static Network.DownloadCallback callback(AtomicReference<String> result) {
        // Records only the outcome as "success" or "failure" and ignores progress.
        return new Network.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        };
    }

    private ArrayList<AppInfo> category(String type) throws Exception {
        AtomicReference<ArrayList<AppInfo>> got = new AtomicReference<>();
        // onFail does nothing, so a failed fetch leaves got null and await fails with its timeout.
        PackagerUtils.getMarketAppInfo(type, new PackagerUtils.Callback() {
            @Override
            public void onSuccess(String type, ArrayList<AppInfo> list) {
                got.set(list);
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> got.get() != null);
        return got.get();
    }

    /** Shows the apps in the life/map grid and taps one, as the market opens an app's page. */
    private ShopAppInfoActivity openFromGrid(ArrayList<AppInfo> apps, int index) {
        // commitNow builds the fragment's view at once, so its static slot map is filled before
        // the click. The intent the host started then builds ShopAppInfoActivity.
        LifeMapFragment grid = new LifeMapFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", apps);
        grid.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        LifeMapFragment.map.get(index).getLinearLayoutLL().performClick();
        return Robolectric.buildActivity(ShopAppInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private List<String> apkRequests() {
        // Each logged request is the path followed by its byte range, as in
        // "/apk/com.example.maps.apk bytes=0-".
        return files.requests.stream().filter(r -> r.startsWith("/apk/")).collect(Collectors.toList());
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // versionCode is what the market compares with the server's version to set an app's
        // status.
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static String text(ShopAppInfoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent from the queue, so updateAndGet keeps the
        // first one found and later polls cannot lose it.
        await(() -> next.updateAndGet(i -> i != null ? i : shadowOf(app).getNextStartedActivity()) != null);
        return next.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each idle, so a condition that already holds returns at
        // once. Otherwise the main looper is idled every 10 ms until ten seconds have passed, and
        // the test then fails with "timed out".
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
