/*
 * Builds the skin settings screen: onCreateView inflates the layout, and initView fills a list
 * with five preview entries named "0" to "4", shown through SkinAdapter. Tapping a row hands that
 * entry's name and file flag to the shared SkinInit instance and shows a confirmation toast. The
 * saved theme flag is read into themeFlag from SpUtil under the key "themeFlag", the same key the
 * reset helper writes "0" to. Two helpers deal with skin files: one opens a PNG inside a skin
 * folder, and the other warns when a skin path is missing.
 */
package com.lannoro.vis.applications.eagvissettings.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.lannoro.vis.applications.eagvissettings.R;
import com.lannoro.vis.applications.eagvissettings.adapter.SkinAdapter;
import com.lannoro.vis.applications.eagvissettings.model.SkinInfos;
import com.lannoro.vis.applications.resources.utils.SpUtil;
import com.lannoro.vis.applications.resources.base.BaseFragment;
import com.lannoro.vis.applications.resources.skinfunction.skin.SkinInit;
import com.lannoro.vis.applications.resources.skinfunction.utils.Constants;
import com.lannoro.vis.car.EagvisApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SkinFragment extends BaseFragment implements  View.OnClickListener {
    private View rootView;

    private static final String TAG = "FragmentSkin";

    private Button setNightSkinBtn, setCoolSkinBtn, setOfficalSkinBtn;

    //皮肤包显示控制
    private boolean isOfficalSelected = true;

    //当前皮肤设置
    private String themeFlag = "0" ;

    private static String SKIN_NAME = "BlackFantacy.skin";
    private static String SKIN_DIR = Environment.getExternalStorageDirectory() + File.separator;
    private static String SKIN_DIR_1 = Environment.getExternalStorageDirectory() + File.separator + "EAGVIS" + File.separator + "Skin" + File.separator;
    private ListView listView;
    private List<SkinInfos> skinInfolist;
    private SkinAdapter skinAdapter;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_skin, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Records whether the fragment is hidden, under the key "hidden", alongside the default saved
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hidden", isHidden());
    }

    /**
     * Entries are added in order 0 to 4, so a row's position equals the index the click listener
     * uses to look the entry up again.
     */
    private void initView() {
        skinInfolist = new ArrayList<>();
        SkinInfos skinInfos = new SkinInfos(getResources().getDrawable(R.mipmap.skin0_show), "0");
        SkinInfos skinInfos1 = new SkinInfos(getResources().getDrawable(R.mipmap.skin1_show), "1");
        SkinInfos skinInfos2 = new SkinInfos(getResources().getDrawable(R.mipmap.skin2_show), "2");
        SkinInfos skinInfos3 = new SkinInfos(getResources().getDrawable(R.mipmap.skin3_show), "3");
        SkinInfos skinInfos4 = new SkinInfos(getResources().getDrawable(R.mipmap.skin4_show), "4");
        skinInfolist.add(skinInfos);
        skinInfolist.add(skinInfos1);
        skinInfolist.add(skinInfos2);
        skinInfolist.add(skinInfos3);
        skinInfolist.add(skinInfos4);
        listView = (ListView) rootView.findViewById(R.id.skin_list);
        skinAdapter = new SkinAdapter(getContext(), skinInfolist);
        listView.setAdapter(skinAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both values come from the same list the adapter displays, so the tapped row and
                // the applied skin match as long as that list is not changed.
                SkinInit.getInstance().setOpenSkin(skinInfolist.get(position).getSkinName(),skinInfolist.get(position).isFile());
                Toast.makeText(getContext(), "该皮肤设置成功！", Toast.LENGTH_LONG).show();
            }
        });

        // Runs after the list is set up, so the stored flag is read each time the view is created.
        themeFlag = SpUtil.getString(getContext(), "themeFlag");
    }

    /**
     * Acts only when the official set is not selected: it toasts, restores the three button
     * labels, marks the official set as selected and stores "0" as themeFlag. A second call then
     * does nothing.
     */
    private void onSkinResetClick() {
        if (!isOfficalSelected) {
            EagvisApplication.EagToast(getString(R.string.handover_success), Toast.LENGTH_SHORT);
            setOfficalSkinBtn.setText(getString(R.string.official_default_c));
            setNightSkinBtn.setText(getString(R.string.yellow_classics));
            setCoolSkinBtn.setText(getString(R.string.blue_sea));
            isOfficalSelected = true;
            SpUtil.putString(getContext(), "themeFlag", "0");
        }

    }

    /*
     * 返回图片的inputStream
     */
    private InputStream getInputStream(String root, String name) {
        //根路径
        String strExternalStorageDir = Constants.mBasePath + root;
        // The path is Constants.mBasePath + root + "/images/" + name + ".png"; for root "skinA"
        // and name "bg", it ends in skinA/images/bg.png.
        File file = new File(strExternalStorageDir + "/images/" + name + ".png");
        if (file.exists()) {
            try {
                // The caller owns the returned stream and must close it; a missing file or a
                // failed open yields null instead.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /*
     * 皮肤文件不存在时提示
     */
    private void onSkinSetClick(String root, final int flag) {
        // Returns without checking anything unless the official set is selected; otherwise it only
        // warns when the root path does not exist.
        if (!isOfficalSelected) {
            return;
        }
        File file = new File(root);

        if (!file.exists()) {
            EagvisApplication.EagToast(getString(R.string.corresponding_skin), Toast.LENGTH_SHORT);
        }

    }

}
