/*
 * Base activity with shared UI helpers. A Handler created with the activity runs posted RefreshUi
 * callbacks later, on the looper of the thread that built the activity. setContentView logs the
 * layout's resource name. One helper sets up a SwipeRecyclerView: it uses a default right-side
 * delete menu unless a creator is given, and a default handler that removes the swiped row unless
 * a listener is given. Long-pressing a row opens that row's menu. Two dialog overloads show an
 * ActionSheetDialog that back and outside touches cannot close.
 */
package com.lannoro.vis.applications.resources.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lannoro.vis.applications.resources.R;
import com.lannoro.vis.applications.resources.widget.ActionSheetDialog;
import com.lannoro.vis.utils.EagLog;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BaseActivity extends Activity {
    private boolean isResponseOnSkinChanging = true;
    /**
     * No-argument Handler, so it binds to the looper of the thread that constructs the activity,
     * and each refresh runs there rather than on the caller's thread.
     */
    private Handler esnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only sendRefreshMessage posts here, so msg.obj is always a RefreshUi. Any other
            // payload would fail this cast.
            RefreshUi refresh = (RefreshUi) msg.obj;
            refresh.refresh();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // getResourceEntryName gives the bare name, such as "main" for R.layout.main. It throws
        // Resources.NotFoundException for an id that does not resolve.
        EagLog.e("在哪里呀", getResources().getResourceEntryName(layoutResID));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty hook for subclasses. It does nothing here.
     */
    protected void dynamicAddSkinEnableView(View view, String pageName, int pageId) {
    }

    /**
     * Final, so subclasses can only set the flag, not change how it is stored.
     */
    protected final void enableResponseOnSkinChanging(boolean enable) {
        isResponseOnSkinChanging = enable;
    }

    protected void sendRefreshMessage(RefreshUi refresh) {
        // obtain() takes a Message from the global pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = refresh;
        // Queued, not run inline: refresh() runs on a later turn of the handler's looper.
        esnHandler.sendMessage(message);
    }

    /**
     * The menu creator and item-menu listener are installed before setAdapter. SwipeRecyclerView
     * applies them when it wraps the adapter. A null creator or listener selects the default
     * delete behaviour. mAdapter must not be null, since its listener is always set.
     */
    public void setSwipeRecyclerViewLongClickListener(final SwipeRecyclerView mRecyclerView, SwipeMenuCreator swipeMenuCreator,
                                                      OnItemMenuClickListener mMenuItemClickListener,
                                                      final BaseQuickAdapter mAdapter) {
        if (swipeMenuCreator == null) {
            mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
                @Override
                public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int i) {
                    // dp_70 is converted to whole pixels for the current screen density.
                    int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseContext())
                            .setBackgroundColor(Color.parseColor("#FE0000"))
                            .setText(R.string.dele)
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                    // Only the right menu gets an item. This matches the RIGHT_DIRECTION check in
                    // the default click handler.
                    swipeRightMenu.addMenuItem(deleteItem);
                }
            });
        } else {
            mRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        }
        if (mMenuItemClickListener != null) {
            mRecyclerView.setOnItemMenuClickListener(mMenuItemClickListener);
        } else {
            mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                @Override
                public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                    // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                    menuBridge.closeMenu();

                    int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
                    // -1 是右侧菜单
                    if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                        // position is the adapter index of the swiped row. The whole list is
                        // redrawn afterwards.
                        mAdapter.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // This replaces any long-click listener already on the adapter. Returning true consumes
        // the press, so no normal click follows it.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                mRecyclerView.smoothOpenRightMenu(position);
                return true;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * 第一类dialog
     *
     * @param tittle
     * @param strContent
     * @param onItemClickListener
     */
    public void dialog(String tittle, String strContent, ActionSheetDialog.OnSheetItemClickListener onItemClickListener) {
        // The first overload is the second one with cancelButton fixed to true. Both turn off
        // back-key and outside-touch dismissal, so the user must pick an item.
        new ActionSheetDialog(this, null, true).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .setNormal(tittle, strContent, onItemClickListener)
                .show();
    }

    /**
     * 第二类dialog
     *
     * @param tittle
     * @param strContent
     * @param cancelButton
     * @param onItemClickListener
     */
    public void dialog(String tittle, String strContent, boolean cancelButton, ActionSheetDialog.OnSheetItemClickListener onItemClickListener) {
        new ActionSheetDialog(this, null, cancelButton).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .setNormal(tittle, strContent, onItemClickListener)
                .show();
    }

    /**
     * Callback passed to sendRefreshMessage and run later on the handler's thread.
     */
    public interface RefreshUi {
        void refresh();
    }

}
