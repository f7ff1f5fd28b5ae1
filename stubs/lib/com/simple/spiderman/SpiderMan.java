// Stand-in for SpiderMan (com.simple.spiderman.SpiderMan), a debug-build crash viewer that no
// registry serves: only the member this app calls. It shows nothing; it only logs that it is on.
package com.simple.spiderman;

import android.content.Context;
import android.util.Log;

public class SpiderMan {
    public static void init(Context context) {
        Log.i("SpiderMan", "init " + context.getPackageName());
    }
}
