/*
 * View that draws a grey ring, a coloured arc over it for progress on a 0–100 scale, and a text
 * label in the centre. setProgress and setText store the value and invalidate. onDraw derives
 * every size from the current width and height, so the drawing scales with the view.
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
 * 圆形进度按钮：外圈按进度（0~100）画弧，中间是文字，起初为“下载”
 */
public class TextRoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;
    private String text = "下载";

    public TextRoundProgress(Context context) {
        this(context, null);
    }

    public TextRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marked clickable so it takes touch events and click listeners fire.
        setClickable(true);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke is a sixth of the smaller half-side, and the ring radius leaves room for it:
        // a 120×120 view gives centre (60, 60), stroke 10 and radius 50.
        float stroke = Math.min(cx, cy) / 6f;
        float r = Math.min(cx, cy) - stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFE74E3E);
        arc.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per unit;
        // progress 25 gives 90 degrees, a quarter ring.
        canvas.drawArc(arc, -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(r * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 0.6 of the ring radius; offsetting by half of descent plus ascent
        // centres the text vertically on cy.
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
