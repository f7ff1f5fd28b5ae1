/*
 * Toggle view that draws itself as a pill-shaped track with a round thumb and keeps its on/off
 * state in mChecked. Taps come through its own click listener and go through setChecked with
 * notification on, so user changes reach the listener when one is set. Code can change the state
 * silently with setChecked(checked, false). Every state change invalidates, and onDraw picks the
 * colour and thumb position from mChecked.
 */
package com.lannoro.vis.applications.resources.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点按切换；setChecked(boolean) 在状态改变时通知监听器，setChecked(checked, false) 只改状态。
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The view is its own click listener; calling setOnClickListener from outside would
        // replace it, and taps would no longer toggle.
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean notify) {
        // Setting the current state again does nothing and does not notify, so listeners only see
        // real changes.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (notify && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void onClick(View v) {
        setChecked(!mChecked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mTrack.set(0, 0, getWidth(), h);
        mPaint.setColor(mChecked ? Color.parseColor("#E74E3E") : Color.GRAY);
        canvas.drawRoundRect(mTrack, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        // The thumb radius is h/2 - 2, a 2-pixel inset; for a 100×40 view it is 18 and sits at
        // x=80 when checked and x=20 when not.
        canvas.drawCircle(mChecked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
    }
}
