/*
 * Rounded image view that paints a red count badge over its top-right corner after the image,
 * hidden when the count is null or not positive.
 */
package com.lannoro.vis.applications.resources.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 右上角带未读数角标的圆角头像
 */
public class NumImageView extends RoundedImageView {
    private Integer num;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumImageView(Context context) {
        super(context);
    }

    public NumImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null 或 0 不显示角标 */
    public void setNum(Integer num) {
        this.num = num;
        // Redraws so the badge change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num == null || num <= 0) {
            return;
        }
        // The badge radius is a sixth of the width: for width 120, r is 20, the circle is centred
        // at (100, 20) and the text size is 24.
        float r = getWidth() / 6f;
        paint.setColor(Color.RED);
        canvas.drawCircle(getWidth() - r, r, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Counts over 99 read "99+"; subtracting half of ascent plus descent moves the baseline so
        // the text is vertically centred on the circle.
        canvas.drawText(num > 99 ? "99+" : String.valueOf(num), getWidth() - r, r - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
