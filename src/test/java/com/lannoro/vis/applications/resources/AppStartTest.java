/*
 * Robolectric tests that run against the manifest's App, which Robolectric creates before each
 * test so its startup code runs first. The first test reads the skin state that startup loaded
 * into SkinInit and Constants. It then writes new preference values through SpUtil and calls
 * SkinInit.SkinInit to read them back. The other tests use BaseAdapter.loadSDCardLayout and
 * BaseFragmentActivity.ColorResource with no skin open, so both must return the app's own packaged
 * resources.
 */
package com.lannoro.vis.applications.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannoro.vis.applications.resources.base.BaseAdapter;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.applications.resources.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App start (the manifest's application) and the skin state it loads; skin-aware inflation with no skin open. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartLoadsSavedSkinState() {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getAppContext must return the very instance Robolectric created, so startup has
        // stored it.
        assertSame(app, App.getAppContext());
        // Nothing saved yet: skin off, and the saved (empty) name replaces the "1" default.
        assertFalse(SkinInit.getInstance().IsOpenSkin());
        assertEquals("", Constants.skinName);

        // Values saved by an earlier run are read back at the next start.
        SpUtil.putBoolean(app, "openskin", true);
        SpUtil.putBoolean(app, "isSKinOpenByFiles", false);
        SpUtil.putString(app, "userSkinName", "2");
        // Rereads the "openskin", "isSKinOpenByFiles" and "userSkinName" values written above; the
        // static Constants.skinName is updated along with the instance fields.
        SkinInit.SkinInit(app);
        assertTrue(SkinInit.getInstance().IsOpenSkin());
        assertFalse(SkinInit.getInstance().isSKinOpenByFiles());
        assertEquals("2", SkinInit.getInstance().getNowSkinName());
        assertEquals("2", Constants.skinName);
    }

    @Test
    public void adapterInflatesPackagedLayoutWhenNoSkinIsOpen() {
        App app = (App) RuntimeEnvironment.getApplication();
        // An anonymous subclass whose abstract members are stubs, because only the inherited
        // loadSDCardLayout is under test.
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return 0; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return 0; }
            public View getView(int position, View convertView, ViewGroup parent) { return null; }
        };
        FrameLayout parent = new FrameLayout(app);
        // The parent is passed but the view is not attached to it: afterwards the view has no
        // parent and the FrameLayout stays empty.
        View view = adapter.loadSDCardLayout(LayoutInflater.from(app), parent, R.layout.view_action_sheet, app);
        assertTrue(view.findViewById(R.id.txt_sure) != null);
        assertNull(view.getParent());
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void colorNotInTheSkinIsThePackagedColor() {
        App app = (App) RuntimeEnvironment.getApplication();
        // create() alone is enough here, because ColorResource only needs a created activity and a
        // context.
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).create().get();
        // With no skin open, the lookup gives the color defined in the app's own resources.
        assertEquals(0xE0263238, activity.ColorResource(app, R.color.notice_background));
    }
}
