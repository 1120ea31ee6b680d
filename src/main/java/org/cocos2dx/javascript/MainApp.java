/*
 * Initializes the 360 SDK once at process start, before any activity is created.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class MainApp extends Application {
    // 初始化360SDK
    @Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(this);
    }
}
