/*
 * Stand-in for the Cocos2d-x engine's helper (the game engine is not rebuilt here): there is no GL
 * thread, so work for it runs on the main thread's looper.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
