// Stand-in for the Cocos engine's script bridge, which no package registry serves. The engine is not
// rebuilt: each script that the game is given is written to the log under the tag "CocosBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    /**
     * Only logs the script, unlike the Cocos bridge, which runs it as JavaScript in the game.
     */
    public static void evalString(String script) {
        Log.d("CocosBridge", script);
    }
}
