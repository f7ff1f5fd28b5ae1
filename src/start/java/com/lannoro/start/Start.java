/*
 * Runs the app's screens one after another inside a single Robolectric test. It starts the stub
 * servers and prepares the host. It then builds each activity from the intent the previous screen
 * started. Each screen gets SECONDS of looper time while the services it started are followed. Its
 * text is then printed and an optional tap is made. Activity intents aimed at other packages are
 * printed and skipped. The loop ends after SCREENS screens, or as soon as no further activity is
 * started.
 */
package com.lannoro.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric, its host here: the manifest's launcher activity (or the
 * activity given as -Dstart.activity=<class> with -Dstart.extras=key=value,...), then each activity
 * it starts in turn; -Dstart.taps=<view id>,... taps those views in order, each on the first screen
 * (or its dialog) that has it. Every screen shown is printed with its visible text; the last one is drawn to
 * target/start.png. The stand-in servers are started first (com.lannoro.stubs.Stubs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = Host.ShanghaiGeocoder.class)
public class Start {
    /**
     * Upper bound on screens followed, read from -Dstart.screens; default 6.
     */
    private static final int SCREENS = Integer.getInteger("start.screens", 6);
    /**
     * Seconds of looper time given to each screen and to each tap, read from -Dstart.seconds;
     * default 5.
     */
    private static final long SECONDS = Long.getLong("start.seconds", 5);

    @Test
    public void start() throws Exception {
        com.lannoro.stubs.Stubs.startAll();
        Application app = RuntimeEnvironment.getApplication();
        Host.prepare(app);
        Intent intent = firstIntent(app);
        Activity last = null;
        java.util.Deque<String> taps = new java.util.ArrayDeque<>(java.util.Arrays.asList(System.getProperty("start.taps", "").split(",")));
        // Splitting an empty property gives one empty string; removing it leaves no taps. Only its
        // first occurrence is removed.
        taps.remove("");
        for (int screen = 0; screen < SCREENS && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes its window
            // visible, so the screen can be read.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // With the default 5 this runs 50 steps of 100 ms: 5 s of looper time plus about 1 s
            // of real sleep in which background threads can advance.
            for (long s = 0; s < SECONDS * 10; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Services the screen started are created and given their start intents on every
                // step, so their effects show before the screen is read.
                Host.followServices(app);
                Thread.sleep(20);
            }
            last = controller.get();
            // Screens that finished themselves are marked, but they are still read and can still
            // be tapped.
            System.out.println("=== screen " + (screen + 1) + ": " + type.getName() + (last.isFinishing() ? " (finished)" : ""));
            for (String text : visibleText(last.getWindow().getDecorView(), new ArrayList<String>())) {
                System.out.println("    " + text);
            }
            // Only the head of the tap list is tried. If this screen lacks that id, the tap stays
            // queued for a later screen.
            View tap = taps.isEmpty() ? null : find(last, taps.peek());
            if (tap != null) {
                System.out.println("=== tap " + taps.poll());
                tap.performClick();
                // Gives the click's posted work SECONDS of looper time before the screen is read
                // again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SECONDS));
                for (String text : visibleText(last.getWindow().getDecorView(), new ArrayList<String>())) {
                    System.out.println("    " + text);
                }
            }
            // Takes the next activity intent that Robolectric recorded as started; null ends the
            // loop.
            intent = shadowOf(app).getNextStartedActivity();
            // Intents with no component, or for another package, cannot be built here, so they are
            // printed and the following intent is taken instead.
            while (intent != null && (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName()))) {
                System.out.println("=== then: " + intent + " (outside this program)");
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Only the last screen built is drawn, even when it had already finished.
        if (last != null) draw(last.getWindow().getDecorView());
    }

    /**
     * Without start.activity, this resolves the MAIN/LAUNCHER activities of this package and uses
     * the first; an empty result throws. A given class name gets a bare explicit intent without
     * ACTION_MAIN. Extras are always added as strings.
     */
    private static Intent firstIntent(Application app) {
        String given = System.getProperty("start.activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (given.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        } else {
            intent = new Intent().setComponent(new ComponentName(app, given));
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            // Entries without '=' are skipped. The key ends at the first '=', so "a=b=c" gives key
            // "a" and value "b=c".
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return intent;
    }

    /** The view of that id name on the screen, or in the dialog it shows. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.getWindow().getDecorView().findViewById(id);
        // The latest dialog is searched only when the screen itself lacks the view.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (view == null && dialog != null) view = dialog.getWindow().getDecorView().findViewById(id);
        return view;
    }

    /**
     * Walks the views depth-first and collects non-empty TextView text in layout order, with
     * newlines turned into spaces. A view that is not VISIBLE hides its whole subtree.
     */
    private static List<String> visibleText(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleText(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static void draw(View root) {
        try {
            // Falls back to 1024x600, the size in the test's qualifiers, when the root was never
            // laid out.
            int width = root.getWidth() > 0 ? root.getWidth() : 1024, height = root.getHeight() > 0 ? root.getHeight() : 600;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // The path is relative to the working directory; if writing fails, the exception is
            // caught and printed below.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== last screen drawn to " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("=== last screen not drawn: " + e);
        }
    }
}
