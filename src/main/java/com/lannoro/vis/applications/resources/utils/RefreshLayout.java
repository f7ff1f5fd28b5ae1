/*
 * Lays out a header above a single content child and shifts both down by offset. Touch handling
 * takes over a downward drag only when the content cannot scroll further up, and turns finger
 * travel into offset. On release it either locks the header open and calls the listener, or snaps
 * back. While refreshing is set, touches pass through and the header text stays frozen until
 * refreshComplete clears the flag.
 */
package com.lannoro.vis.applications.resources.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新容器：包住一个内容 View（列表或分页），内容到顶后继续下拉露出 QQRefreshHeader，
 * 拉过头部高度松手即刷新，refreshComplete 收起头部。
 */
public class RefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private QQRefreshHeader header;
    private OnRefreshListener listener;
    private final int touchSlop;
    /**
     * Y position of the last down event; both touch paths measure the drag from it.
     */
    private float downY;
    /** How far the content is pushed down. */
    private int offset;
    private boolean refreshing;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replacing a header removes the old one first, so at most one header child is kept.
     */
    public void setRefreshHeader(QQRefreshHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Clears refreshing before moving, so move can reset the header text to its pull state.
     */
    public void refreshComplete() {
        refreshing = false;
        move(0);
    }

    /**
     * Found as the first non-header child on every call, so child order decides which view moves.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void move(int y) {
        offset = y;
        // While refreshing, the header keeps its refreshing text. Otherwise it shows the release
        // text once the pull reaches the header's full height.
        if (header != null && !refreshing) {
            header.onPull(offset >= header.getMeasuredHeight());
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            // The header sits just above the content. At offset 0 it lies entirely above the top
            // edge, and at an offset equal to its height it is fully shown.
            content.layout(0, offset, r - l, offset + content.getMeasuredHeight());
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), r - l, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture start is recorded even when the child takes the down event, since later
        // moves are compared against it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        View content = content();
        // Only a downward drag with the content already at its top is taken from the child.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && header != null
                && ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh, or without a header, the layout does not react to touches.
        if (refreshing || header == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, so the pull feels damped.
                move(Math.max(0, (int) (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 150 px header, a 300 px drag gives offset 150 and refreshes, while a 280
                // px drag gives 140 and snaps back to 0.
                if (offset >= header.getMeasuredHeight()) {
                    refreshing = true;
                    // Parks the header fully open before the text change and the listener call, so
                    // the refreshing label shows while the work runs.
                    move(header.getMeasuredHeight());
                    header.onRefreshing();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    move(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
