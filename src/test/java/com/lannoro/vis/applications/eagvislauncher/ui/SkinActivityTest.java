/*
 * Tests SkinActivity and the skin loader behind it under Robolectric. The chosen skin is kept in
 * preferences as the flag openskin and the name userSkinName, and the SkinInit singleton applies
 * it. Tests therefore set or click a skin, then open a new chooser to see what a later screen
 * shows. The helpers read what a skin changes: the content pane's background colour and the name
 * colour of the first list row. The last test builds a skin of its own in a temporary folder by
 * swapping the static Constants.mBasePath, then restores that path and clears
 * SynchronizedLayout.stringMap so no other test sees the skin.
 */
package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.skinfunction.base.BaseFragment;
import com.lannoro.vis.applications.resources.skinfunction.skin.Entry;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedLayout;
import com.lannoro.vis.applications.resources.skinfunction.skin.SynchronizedView;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.tizi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** The skin chooser and the skins it offers (assets/<skin>/*.skin and images). */
@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    private static SkinActivity open() {
        // setup runs create, start and resume, so whatever skin is applied while the screen is
        // created is already visible.
        return Robolectric.buildActivity(SkinActivity.class).setup().get();
    }

    private static int background(SkinActivity activity) {
        // The cast expects a plain colour. With no skin the pane has no background, and this call
        // would then fail with a null pointer, so tests check for null directly in that case.
        return ((ColorDrawable) activity.findViewById(R.id.fl_set_content).getBackground()).getColor();
    }

    private static TextView firstRowName(SkinActivity activity) {
        ListView list = activity.findViewById(R.id.skin_list);
        // getView with a null convertView inflates a fresh row, so the colour read reflects the
        // skin the adapter applies now, not a row drawn earlier.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.skin_name);
    }

    @Test
    public void skinSavedByAnEarlierRunShowsOnTheFirstScreenAfterStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The choice is written to preferences before onCreate runs again, so the App start reads
        // skin 4 just as if an earlier run had saved it.
        SpUtil.putBoolean(app, "openskin", true);
        SpUtil.putString(app, "userSkinName", "4");
        app.onCreate();
        // The colour that skin 4 gives the content pane shows on the first chooser opened.
        assertEquals(0xFF5C3A10, background(open()));
    }

    @Test
    public void choosingASkinRecoloursTheChooserAndLaterScreensAndSkinZeroRestoresThePackagedLook() {
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class).setup();
        SkinActivity chooser = controller.get();
        // With no skin chosen, the pane keeps its packaged look and has no background.
        assertNull(chooser.findViewById(R.id.fl_set_content).getBackground());
        ListView list = chooser.findViewById(R.id.skin_list);
        assertEquals(5, list.getAdapter().getCount());

        // Clicks list position 2 with no view. The choice is stored as the string "2" with the
        // openskin flag set.
        list.performItemClick(null, 2, 0);
        assertTrue(SpUtil.getBoolean(chooser, "openskin", false));
        assertEquals("2", SpUtil.getString(chooser, "userSkinName"));
        // Cycles the controller through pause, stop, restart, start and resume, after which the
        // chooser itself shows the new skin's colour.
        controller.pause().stop().restart().start().resume();
        assertEquals(0xFF1B4D2E, background(chooser));
        // the skin rebuilds the params: its restated weight keeps the content pane's width
        assertEquals(1f, ((LinearLayout.LayoutParams) chooser.findViewById(R.id.fl_set_content).getLayoutParams()).weight, 0f);

        // A chooser opened afterwards reads the saved skin, so later screens get the same colour
        // and row name colour.
        SkinActivity later = open();
        assertEquals(0xFF1B4D2E, background(later));
        assertEquals(0xFFC8E6C9, firstRowName(later).getCurrentTextColor());

        ((ListView) later.findViewById(R.id.skin_list)).performItemClick(null, 0, 0);
        // Choosing position 0 returns to the packaged look. A new chooser has no pane background
        // and the packaged name colour.
        SkinActivity packaged = open();
        assertNull(packaged.findViewById(R.id.fl_set_content).getBackground());
        assertEquals(0xFFFFFFFF, firstRowName(packaged).getCurrentTextColor());
    }

    @Test
    public void aRecreatedChooserKeepsOneSkinPage() {
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class).setup();
        // recreate destroys the activity and builds it again while the fragment manager restores
        // its fragments. The count below requires exactly one page in fl_set_content afterwards.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(page -> page.getId() == R.id.fl_set_content).count());
    }

    @Test
    public void playAndPauseIconsComeFromTheSkinOrThePackagedMipmapsForSkinZeroOrNone() {
        App app = (App) RuntimeEnvironment.getApplication();
        // A new ImageView is used, so only the calls below decide its drawable.
        ImageView icon = new ImageView(app);
        // no skin ever chosen (App's start read ""): the packaged look
        SkinInit.getInstance().setPauseImgview(app, icon);
        assertEquals(com.lannoro.vis.applications.resources.R.mipmap.ic_skin0_page_music_pause,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Switches to skin 3. The play and pause icons then come as bitmaps from that skin, told
        // apart here by their first pixel.
        SkinInit.getInstance().setOpenSkin("3", false);
        SkinInit.getInstance().setPlayImgview(app, icon);
        assertEquals(0xFFBA68C8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
        SkinInit.getInstance().setPauseImgview(app, icon);
        assertEquals(0xFF7B1FA2, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

        // Skin 0 falls back to the packaged mipmaps, checked through the resource id the drawable
        // was created from.
        SkinInit.getInstance().setOpenSkin("0", false);
        SkinInit.getInstance().setPlayImgview(app, icon);
        assertEquals(com.lannoro.vis.applications.resources.R.mipmap.ic_skin0_page_music_play,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inflatingIntoAContainerGivesTheLayoutsOwnRootForTheCallerToAttach() {
        App app = (App) RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        // The layout is inflated against the container only so it can read the container's layout
        // params; the assertions below require that nothing was added to it.
        View item = SkinInit.loadSDCardLayout(LayoutInflater.from(app), container, R.layout.item_skin, app);
        // no skin chosen yet, so the fragment needs no host to look its layout's name up
        View fragmentItem = new BaseFragment().loadSDCardLayout(LayoutInflater.from(app), container, R.layout.item_skin);
        // Both loaders return the layout's own root and leave the container empty, so the caller
        // must attach the view itself.
        assertEquals(0, container.getChildCount());
        assertNotNull(item.findViewById(R.id.skin_name));
        assertNotNull(fragmentItem.findViewById(R.id.skin_name));
    }

    private static void write(File base, String path, String text) throws Exception {
        // Creates any missing parent folders and writes the text as UTF-8, replacing an earlier
        // file of the same name.
        File file = new File(base, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void skinFromFilesAppliesItsColoursDrawablesMarginsAndBiasPastContainersNotInTheTree() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String ns = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";
        // Skin "t" is built in a new temporary folder: a colours file, a shape filled with
        // skin_red, a selector whose pressed state uses that shape, and test_screen.skin. The skin
        // file lists views by id with the attributes to apply.
        File base = Files.createTempDirectory("skins").toFile();
        write(base, "t/xml/colors.xml", "<resources><color name=\"skin_red\">#FFFF0000</color></resources>");
        write(base, "t/xml/skin_shape.xml", "<shape" + ns + "><solid android:color=\"@color/skin_red\"/><stroke android:width=\"2px\"/></shape>");
        write(base, "t/xml/skin_states.xml", "<selector" + ns + "><item android:state_pressed=\"true\" android:drawable=\"@drawable/skin_shape\"/>"
                + "<item android:drawable=\"@color/skin_red\"/></selector>");
        // The merge file names iv_back three times: inside a LinearLayout, inside a
        // RelativeLayout, and at top level. The tree built below has none of those containers, and
        // only the top-level entry gives iv_back a background.
        write(base, "t/test_screen.skin", "<merge" + ns + " xmlns:app=\"http://schemas.android.com/apk/res-auto\">"
                + "<LinearLayout android:id=\"@+id/ll_app\"><View android:id=\"@+id/iv_back\"/></LinearLayout>"
                + "<RelativeLayout><View android:id=\"@+id/iv_back\"/></RelativeLayout>"
                + "<TextView android:id=\"@+id/skin_name\" android:layout_marginTop=\"5px\" android:textColor=\"@color/skin_red\"/>"
                + "<View android:id=\"@+id/skin_introduce\" android:layout_marginLeft=\"6px\"/>"
                + "<View android:id=\"@+id/fl_set_content\" android:layout_marginTop=\"7px\" app:layout_constraintHorizontal_bias=\"0.3\" android:background=\"@drawable/skin_states\"/>"
                + "<ImageView android:id=\"@+id/iv_back\" android:background=\"@drawable/ic_main_back\"/></merge>");
        FrameLayout root = new FrameLayout(app);
        TextView name = new TextView(app);
        name.setId(R.id.skin_name);
        root.addView(name);
        View intro = new View(app);
        intro.setId(R.id.skin_introduce);
        root.addView(intro);
        // The params are replaced after addView with GridLayoutManager.LayoutParams, so the cast
        // at the margin check shows the loader kept this params type and only changed its margin.
        intro.setLayoutParams(new GridLayoutManager.LayoutParams(0, 0));
        ImageView back = new ImageView(app);
        back.setId(R.id.iv_back);
        root.addView(back);
        // fl_set_content sits in a ConstraintLayout so that the skin's horizontal bias has
        // ConstraintLayout params to land on.
        ConstraintLayout box = new ConstraintLayout(app);
        root.addView(box);
        View content = new View(app);
        content.setId(R.id.fl_set_content);
        box.addView(content, new ConstraintLayout.LayoutParams(0, 0));
        // The row and its button stay outside root; the button is styled separately through
        // loadButtonView.
        LinearLayout row = new LinearLayout(app);
        Button button = new Button(app);
        row.addView(button);

        String basePath = Constants.mBasePath;
        // The base path needs its trailing slash. The finally block puts the old path back and
        // clears the static stringMap, which otherwise keeps this skin's values for later tests.
        Constants.mBasePath = base + "/";
        try {
            SkinInit.getInstance().setOpenSkin("t", true);
            SynchronizedLayout.loadDataFile("test_screen", root, app);
            // Gives the button one textColor entry only, so its background must stay untouched.
            SynchronizedView.loadButtonView(Collections.singletonList(new Entry("textColor", "@color/skin_red")), button, app);
        } finally {
            Constants.mBasePath = basePath;
            SynchronizedLayout.stringMap.clear();
        }
        assertEquals(0xFFFF0000, name.getCurrentTextColor());
        // Margins given in px arrive unscaled: 5px becomes a topMargin of 5, and likewise 6 and 7
        // below.
        assertEquals(5, ((FrameLayout.LayoutParams) name.getLayoutParams()).topMargin);
        assertEquals(6, ((GridLayoutManager.LayoutParams) intro.getLayoutParams()).leftMargin);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) content.getLayoutParams();
        assertEquals(7, params.topMargin);
        assertEquals(0.3f, params.horizontalBias, 0f);
        StateListDrawable states = (StateListDrawable) content.getBackground();
        // The selector yields two states. State 0 is the pressed shape, and its fill resolves
        // @color/skin_red to the colors.xml value #FFFF0000.
        assertEquals(2, states.getStateCount());
        assertEquals(0xFFFF0000, ((GradientDrawable) states.getStateDrawable(0)).getColor().getDefaultColor());
        assertNotNull(back.getBackground());
        assertEquals(0xFFFF0000, button.getCurrentTextColor());
        // The button got the text colour from its single entry and no background.
        assertNull(button.getBackground());
    }
}
