package com.lannoro.vis.applications.eagvislauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.vis.applications.resources.App;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.tizi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The skin chooser and the skins it offers (assets/<skin>/*.skin and images). */
@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    private static SkinActivity open() {
        return Robolectric.buildActivity(SkinActivity.class).setup().get();
    }

    private static int background(SkinActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.fl_set_content).getBackground()).getColor();
    }

    private static TextView firstRowName(SkinActivity activity) {
        ListView list = activity.findViewById(R.id.skin_list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.skin_name);
    }

    @Test
    public void skinSavedByAnEarlierRunShowsOnTheFirstScreenAfterStart() {
        App app = (App) RuntimeEnvironment.getApplication();
        SpUtil.putBoolean(app, "openskin", true);
        SpUtil.putString(app, "userSkinName", "4");
        app.onCreate();
        assertEquals(0xFF5C3A10, background(open()));
    }

    @Test
    public void choosingASkinRecoloursTheChooserAndLaterScreensAndSkinZeroRestoresThePackagedLook() {
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class).setup();
        SkinActivity chooser = controller.get();
        assertNull(chooser.findViewById(R.id.fl_set_content).getBackground());
        ListView list = chooser.findViewById(R.id.skin_list);
        assertEquals(5, list.getAdapter().getCount());

        list.performItemClick(null, 2, 0);
        assertTrue(SpUtil.getBoolean(chooser, "openskin", false));
        assertEquals("2", SpUtil.getString(chooser, "userSkinName"));
        controller.pause().stop().restart().start().resume();
        assertEquals(0xFF1B4D2E, background(chooser));
        // the skin rebuilds the params: its restated weight keeps the content pane's width
        assertEquals(1f, ((LinearLayout.LayoutParams) chooser.findViewById(R.id.fl_set_content).getLayoutParams()).weight, 0f);

        SkinActivity later = open();
        assertEquals(0xFF1B4D2E, background(later));
        assertEquals(0xFFC8E6C9, firstRowName(later).getCurrentTextColor());

        ((ListView) later.findViewById(R.id.skin_list)).performItemClick(null, 0, 0);
        SkinActivity packaged = open();
        assertNull(packaged.findViewById(R.id.fl_set_content).getBackground());
        assertEquals(0xFFFFFFFF, firstRowName(packaged).getCurrentTextColor());
    }

    @Test
    public void aRecreatedChooserKeepsOneSkinPage() {
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class).setup();
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(page -> page.getId() == R.id.fl_set_content).count());
    }

    @Test
    public void playAndPauseIconsComeFromTheSkinOrThePackagedMipmapsForSkinZeroOrNone() {
        App app = (App) RuntimeEnvironment.getApplication();
        ImageView icon = new ImageView(app);
        // no skin ever chosen (App's start read ""): the packaged look
        SkinInit.getInstance().setPauseImgview(app, icon);
        assertEquals(com.lannoro.vis.applications.resources.R.mipmap.ic_skin0_page_music_pause,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        SkinInit.getInstance().setOpenSkin("3", false);
        SkinInit.getInstance().setPlayImgview(app, icon);
        assertEquals(0xFFBA68C8, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
        SkinInit.getInstance().setPauseImgview(app, icon);
        assertEquals(0xFF7B1FA2, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

        SkinInit.getInstance().setOpenSkin("0", false);
        SkinInit.getInstance().setPlayImgview(app, icon);
        assertEquals(com.lannoro.vis.applications.resources.R.mipmap.ic_skin0_page_music_play,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
