/*
 * Shows a five-entry side menu whose rows switch the content area between a sync-package fragment
 * and fragments listing videos, pictures, music and other files from EAGVIS folders on external
 * storage. Each tap runs showFragment, which in one transaction hides every fragment created so
 * far and adds or shows the chosen one. For the four file tabs it also starts a thread that fills
 * a static list by walking the folder and then calls that fragment's notifyData. The walks use a
 * FileFilter as a visitor that turns each match into a bean and appends it to the shared list.
 * musicBitmap needs the static context set in onCreate, so music scans rely on onCreate having run
 * first.
 */
package com.lannoro.vis.applications.eagvisresmanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannoro.vis.applications.eagvisresmanager.R;
import com.lannoro.vis.applications.eagvisresmanager.fragment.ConnectUserDialogFragment;
import com.lannoro.vis.applications.eagvisresmanager.fragment.MusicFragment;
import com.lannoro.vis.applications.eagvisresmanager.fragment.OtherFragment;
import com.lannoro.vis.applications.eagvisresmanager.fragment.PictureFragment;
import com.lannoro.vis.applications.eagvisresmanager.fragment.SyncPacketFragment;
import com.lannoro.vis.applications.eagvisresmanager.fragment.VideoFragment;
import com.lannoro.vis.applications.eagvisresmanager.model.MusicBean;
import com.lannoro.vis.applications.eagvisresmanager.model.OtherBean;
import com.lannoro.vis.applications.eagvisresmanager.model.PhotoBean;
import com.lannoro.vis.applications.eagvisresmanager.model.VideoBean;
import com.lannoro.vis.applications.eagvisresmanager.utils.LocalVideoUtil;
import com.lannoro.vis.applications.resources.adapter.MusicLeftMenuAdapter;
import com.lannoro.vis.applications.resources.base.BaseFragmentActivity;
import com.lannoro.vis.applications.resources.model.MusicMenu;
import com.lannoro.vis.applications.resources.ui.CommunicationUtil;
import com.lannoro.vis.utils.EagLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the side menu and the single container R.id.id_content that all five fragments are added
 * to; showFragment keeps just one of them visible at a time.
 */
public class FileActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView backIV; //返回键
    /**
     * These four lists are static, so they outlive the activity and are shared with any code
     * reading FileActivity.videoBean and the rest. Each scan thread appends while holding that
     * list's own lock. Nothing in this class empties them, so once a list has entries its tab only
     * refreshes and does not rescan.
     */
    public static ArrayList<VideoBean> videoBean = new ArrayList<>(); //视频List
    public static ArrayList<PhotoBean> photoBean = new ArrayList<>(); //图片List
    public static ArrayList<MusicBean> musicBean = new ArrayList<>(); //音乐List
    public static ArrayList<OtherBean> otherBean = new ArrayList<>(); //其他文件List

    /**
     * 主页面侧边栏相关
     */
    private ListView mListView;
    /**
     * The order of entries here is the position that showFragment receives: 0 sync package, 1
     * video, 2 picture, 3 music, 4 other. initData must add them in that order.
     */
    private ArrayList<MusicMenu> menuList = new ArrayList<>();
    private MusicLeftMenuAdapter mAdapter;

    /**
     * 各Fragment
     */
    private FragmentManager fm;
    /**
     * Each is null until its tab is first opened, or until onCreate finds it again by tag;
     * hideFragment skips the null ones.
     */
    private VideoFragment videoFragment;
    private PictureFragment pictureFragment;
    private MusicFragment musicFragment;
    private OtherFragment otherFragment;
    private SyncPacketFragment syncPacketFragment;

    /**
     * Set in onCreate and read by the static musicBitmap, so getMusicFile relies on an instance of
     * this activity having been created first.
     */
    private static Context context;
    /**
     * One instance for the whole process: each onCreate sets up its gates, and the long press on
     * entry 0 reads its users.
     */
    public static CommunicationUtil communicationUtil=new CommunicationUtil();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        context = this;
        fm = getSupportFragmentManager();
        // A recreated activity gets its fragments back from the fragment manager; they are taken
        // up again so that showFragment shows and hides them instead of adding a second set.
        syncPacketFragment = (SyncPacketFragment) fm.findFragmentByTag("syncPacketFragment");
        videoFragment = (VideoFragment) fm.findFragmentByTag("videoFragment");
        pictureFragment = (PictureFragment) fm.findFragmentByTag("pictureFragment");
        musicFragment = (MusicFragment) fm.findFragmentByTag("musicFragment");
        otherFragment = (OtherFragment) fm.findFragmentByTag("otherFragment");
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);
        communicationUtil.initCommunicationGates("com.lannoro.vis.applications.eagvisresmanager.action", "android.intent.category.DEFAULT", null);
        // Fills menuList before the adapter is created over it.
        initData();
        mListView = (ListView) findViewById(R.id.lv_music_menu);
        mAdapter = new MusicLeftMenuAdapter(FileActivity.this, menuList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marks the tapped row as checked and redraws the list before the content is
                // switched.
                mAdapter.setCheckPosition(position);
                mAdapter.notifyDataSetChanged();
                showFragment(position);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the sync-package row reacts to a long press, opening a dialog over the
                // users communicationUtil currently holds. Returning true for every row consumes
                // the press, so no ordinary click follows it.
                if (position == 0) {
                    new ConnectUserDialogFragment(FileActivity.this, communicationUtil.getUsers()).show(getSupportFragmentManager(), "FileEditNameDialog");
                }
                return true;
            }
        });
        backIV = (ImageView) findViewById(R.id.iv_back);
        backIV.setOnClickListener(this);
        // Opens the sync-package tab on start, matching entry 0, which initData marks as selected.
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the content area to the fragment for a menu position. The chosen fragment is added
     * on first use and shown again on later taps. A position outside 0 to 4 only hides everything.
     * Every call on a file tab starts a new thread, so rapid taps start several threads that queue
     * on the same list lock.
     */
    public void showFragment(int position) {
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (position) {
            case 0:
                if (syncPacketFragment == null) {
                    syncPacketFragment = new SyncPacketFragment();
                    transaction.add(R.id.id_content, syncPacketFragment, "syncPacketFragment");
                } else {
                    transaction.show(syncPacketFragment);
                }
                break;
            case 1:
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                    transaction.add(R.id.id_content, videoFragment, "videoFragment");
                } else {
                    transaction.show(videoFragment);
                }
                // Runs on a new thread so that walking the folder and decoding thumbnails happens
                // off the thread calling showFragment.
                Runnable videoScan = new Runnable() {
                    @Override
                    public void run() {
                        // A scan happens only while the list is empty, one at a time: the thread
                        // of a second quick tap waits for the first scan and then only refreshes.
                        // A folder with no matching files is scanned again every time this tab is
                        // opened.
                        synchronized (videoBean) {
                            if (videoBean == null || videoBean.isEmpty()) {
                                getVideoFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Movies"));
                                videoFragment.notifyData();
                            } else {
                                videoFragment.notifyData();
                            }
                        }

                    }
                };
                new Thread(videoScan).start();
                break;
            case 2:
                if (pictureFragment == null) {
                    pictureFragment = new PictureFragment();
                    transaction.add(R.id.id_content, pictureFragment, "pictureFragment");
                } else {
                    transaction.show(pictureFragment);
                }
                Runnable pictureScan = new Runnable() {
                    @Override
                    public void run() {
                        EagLog.i("newClient", "run: 进入图片获取");
                        // Same pattern as the video tab: scan only while photoBean is empty, then
                        // refresh the fragment either way.
                        synchronized (photoBean) {
                            if (photoBean == null || photoBean.isEmpty()) {
                                getImageFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Pictures"));
                                pictureFragment.notifyData();
                                EagLog.i("test", "run: photoBean.,size() =   " + photoBean.size());
                            } else {
                                pictureFragment.notifyData();
                            }
                        }

                    }
                };
                new Thread(pictureScan).start();
                break;
            case 3:
                if (musicFragment == null) {
                    musicFragment = new MusicFragment();
                    transaction.add(R.id.id_content, musicFragment, "musicFragment");
                } else {
                    transaction.show(musicFragment);
                }
                Runnable musicScan = new Runnable() {
                    @Override
                    public void run() {
                        EagLog.i("newClient", "run: 进入音乐获取");
                        synchronized (musicBean) {
                            if (musicBean == null || musicBean.isEmpty()) {
                                // This scan also reads embedded cover art for each track through
                                // musicBitmap.
                                getMusicFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Music"));
                                musicFragment.notifyData();
                                EagLog.i("newClient", "run: musicBean.,size() =   " + musicBean.size());
                            } else {
                                musicFragment.notifyData();
                            }
                        }

                    }
                };
                new Thread(musicScan).start();
                break;
            case 4:
                if (otherFragment == null) {
                    otherFragment = new OtherFragment();
                    transaction.add(R.id.id_content, otherFragment, "otherFragment");
                } else {
                    transaction.show(otherFragment);
                }
                Runnable otherScan = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (otherBean) {
                            if (otherBean == null || otherBean.isEmpty()) {
                                // Other files get no extension check, and the walk does not
                                // descend, so the list holds the folder's direct entries, folders
                                // included.
                                getOtherFile(new File(Environment.getExternalStorageDirectory() + "/EAGVIS/Other"));
                                otherFragment.notifyData();
                            } else {
                                otherFragment.notifyData();
                            }
                        }

                    }
                };
                new Thread(otherScan).start();
                break;
        }
        // Now, not posted: the scan threads above post notifyData, which needs the fragment views.
        transaction.commitNow();
    }

    /**
     * Hides every fragment created so far, including the one about to be shown; showFragment shows
     * that one again in the same transaction, so only it ends up visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (syncPacketFragment != null) {
            transaction.hide(syncPacketFragment);
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment);
        }
        if (pictureFragment != null) {
            transaction.hide(pictureFragment);
        }
        if (musicFragment != null) {
            transaction.hide(musicFragment);
        }
        if (otherFragment != null) {
            transaction.hide(otherFragment);
        }

    }

    /**
     * Builds the five menu entries, each with an icon, a label, a colour and a triangle image;
     * only the first starts selected.
     */
    private void initData() {
        MusicMenu syncpackage = new MusicMenu();
        syncpackage.setMark(R.mipmap.ic_sync_packet);
        syncpackage.setName(getString(R.string.syncpackage));
        syncpackage.setColor("#3598DB");
        syncpackage.setImage(R.mipmap.ic_trigon_blue);
        syncpackage.setSelected(true);
        menuList.add(syncpackage);

        MusicMenu video = new MusicMenu();
        video.setMark(R.mipmap.ic_other_video);
        video.setName(getString(R.string.video) + "    ");
        video.setColor("#E74E3E");
        video.setImage(R.mipmap.ic_trigon_red);
        video.setSelected(false);
        menuList.add(video);

        MusicMenu image = new MusicMenu();
        image.setMark(R.mipmap.ic_other_picture);
        image.setName(getString(R.string.picture) + "    ");
        image.setColor("#5ECC59");
        image.setImage(R.mipmap.ic_trigon_green);
        image.setSelected(false);
        menuList.add(image);

        MusicMenu music = new MusicMenu();
        music.setMark(R.mipmap.ic_other_music);
        music.setName(getString(R.string.music) + "    ");
        music.setColor("#FFAA23");
        music.setImage(R.mipmap.ic_trigon_yellow);
        music.setSelected(false);
        menuList.add(music);

        MusicMenu other = new MusicMenu();
        other.setMark(R.mipmap.ic_other_other);
        other.setName(getString(R.string.other) + "    ");
        other.setColor("#5F5F5F");
        other.setImage(R.mipmap.ic_trigon_gray);
        other.setSelected(false);
        menuList.add(other);
    }

    /**
     * 获取视频文件 video
     *
     * @param file
     */
    public static void getVideoFile(final File file) {
        // listFiles is used only to visit each entry: accept always returns false, so the returned
        // array is empty and ignored. When file is not a readable directory, listFiles returns
        // null without calling the filter, so a missing folder leaves the list unchanged.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File child) {
                String tmp = child.getName();
                // The extension is everything from the last dot, so "clip.v2.mp4" gives ".mp4".
                // Matching ignores case.
                int pos = tmp.lastIndexOf('.');
                // A name containing a dot is treated only as a file, so a folder named "trip.01"
                // is never walked. A name without a dot is walked when it is a folder; a plain
                // file with no extension is skipped.
                if (pos != -1) {
                    tmp = tmp.substring(pos);
                    if (tmp.equalsIgnoreCase(".mp4") || tmp.equalsIgnoreCase(".MOV") || tmp.equalsIgnoreCase(".3gp") || tmp.equalsIgnoreCase(".asf") || tmp.equalsIgnoreCase(".ts") || tmp.equalsIgnoreCase(".avi") || tmp.equalsIgnoreCase(".m4u") || tmp.equalsIgnoreCase(".m4v") || tmp.equalsIgnoreCase(".mpe")) {
                        VideoBean bean = new VideoBean();
                        bean.setVideoId("");
                        bean.setVideoPath(child.getAbsolutePath());
                        bean.setVideoName(child.getName());
                        //path:视频文件路径,width:设置目标缩略图宽度,height:设置目标缩略图高度
                        Bitmap iconBitmap = LocalVideoUtil.videoThumbnail(child.getAbsolutePath(), 120, 150);
                        bean.setVideoBitmap(iconBitmap);
                        // Beans are appended in the order listFiles visits entries, with a
                        // folder's contents inserted where the folder was met; nothing sorts the
                        // list here.
                        videoBean.add(bean);
                        EagLog.i("Video", "accept:    bean   =====    " + child.getAbsolutePath());
                    }
                } else if (child.isDirectory()) {
                    getVideoFile(child);
                }
                return false;
            }
        });
    }

    /**
     * 获取图片文件 image
     *
     * @param file
     */
    public static void getImageFile(final File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File child) {
                String tmp = child.getName();
                // Same visitor walk as getVideoFile: last-dot extension matched ignoring case,
                // recursion only into folders without a dot, and the listFiles result ignored.
                int pos = tmp.lastIndexOf('.');
                if (pos != -1) {
                    tmp = tmp.substring(pos);
                    if (tmp.equalsIgnoreCase(".jpeg") || tmp.equalsIgnoreCase(".jpg") || tmp.equalsIgnoreCase(".png") || tmp.equalsIgnoreCase(".gif") || tmp.equalsIgnoreCase(".bmp")) {
                        PhotoBean bean = new PhotoBean();
                        bean.setPhotoPath(child.getAbsolutePath());
                        bean.setPhotoName(child.getName());
                        // Uses the same 120 by 150 target size as the video thumbnails.
                        Bitmap iconBitmap = LocalVideoUtil.imageThumbnail(child.getAbsolutePath(), 120, 150);
                        bean.setPhotoBitmap(iconBitmap);
                        photoBean.add(bean);
                    }
                } else if (child.isDirectory()) {
                    getImageFile(child);
                }
                return false;
            }
        });
    }


    /**
     * 获取音乐文件 music
     *
     * @param file
     */
    public static void getMusicFile(final File file) {
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File child) {
                String tmp = child.getName();
                // Same extension and recursion rules as the video and image walks.
                int pos = tmp.lastIndexOf('.');
                if (pos != -1) {
                    tmp = tmp.substring(pos);
                    if (tmp.equalsIgnoreCase(".mp3") || tmp.equalsIgnoreCase(".m4a") || tmp.equalsIgnoreCase(".wav") || tmp.equalsIgnoreCase(".flac")) {
                        MusicBean bean = new MusicBean();
                        bean.setMusicName(child.getName());
                        bean.setMusicPath(child.getAbsolutePath());
                        // The cover art may be null when musicBitmap finds none; the track is
                        // added either way.
                        bean.setMusicBitmap(musicBitmap(child.getAbsolutePath()));
                        musicBean.add(bean);
                    }
                } else if (child.isDirectory()) {
                    getMusicFile(child);
                }
                return false;
            }
        });
    }

    /**
     * 获取其他文件 other
     *
     * @param file
     */
    public static void getOtherFile(final File file) {
        // Unlike the other walks, every direct entry is added, file or folder, with no extension
        // check and no recursion.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File child) {
                OtherBean bean = new OtherBean();
                bean.setOtherName(child.getName());
                bean.setOtherPath(child.getAbsolutePath());
                otherBean.add(bean);
                return false;
            }
        });
    }

    /**
     * Reads the cover art embedded in an audio file. It returns null when the file has none or
     * cannot be read.
     */
    private static Bitmap musicBitmap(String path) {
        Bitmap bitmap = null;
        // The absolute path becomes a Uri with no scheme, which MediaMetadataRetriever reads as a
        // local file path.
        Uri uri = Uri.parse(path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data != null) {
                // decodeByteArray returns null for bytes it cannot decode, and that null is
                // returned the same way as missing art.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (RuntimeException e) {
            // A corrupt or unreadable file makes the retriever throw; the file is still listed,
            // without cover art.
            e.printStackTrace();
        } finally {
            // Release runs after success and failure alike, so each file's retriever frees its
            // resources before the next track is read.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
