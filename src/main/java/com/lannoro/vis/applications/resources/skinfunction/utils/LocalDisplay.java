/*
 * Converts dp to pixels using a density cached by init.
 */
package com.lannoro.vis.applications.resources.skinfunction.utils;

import android.content.Context;

/**
 * 屏幕密度换算；使用 dp2px 前先 init
 */
public class LocalDisplay {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adds 0.5 to round: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px. Before init, density is
        // 1.
        return (int) (dp * density + 0.5f);
    }
}
