/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge (the game engine is not rebuilt here):
 * there is no JavaScript engine, so each script is written to the Android log (tag JS).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.d("JS", script);
    }
}
