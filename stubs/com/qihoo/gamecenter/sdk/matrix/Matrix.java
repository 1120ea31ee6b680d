// Stand-in for the 360 game SDK (a sign-in and billing service no package registry serves).
// It keeps what the game hands it where a run can read it, and opens the SDK's screen by starting
// the Intent that it is given; what the player does there reaches the game when a run calls the kept
// callback, or the kept MatrixCallBack for the SDK's own events. The pay screen answers unpaid at once.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Map;

public class Matrix {
    public static Application application;
    public static Activity activity;
    public static CPCallBackMgr.MatrixCallBack sdkCallback;
    public static IDispatcherCallback lastCallback;
    public static Map roleData;
    public static Context floatWindowContext;

    public static void initInApplication(Application app) {
        application = app;
    }

    public static void setFloatWindowPosition(int position) {
    }

    public static void setActivity(Activity act, CPCallBackMgr.MatrixCallBack callback, boolean isLandscape) {
        activity = act;
        sdkCallback = callback;
    }

    public static void openFloatWindow(Context context) {
        floatWindowContext = context;
    }

    public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
        invokeActivity(context, intent, callback);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        lastCallback = callback;
        context.startActivity(intent);
        // For the pay screen (code 1025) the stub answers unpaid at once; the real SDK answers
        // only after the player acts there.
        if (intent.getIntExtra("function_code", 0) == 1025) {
            callback.onFinished("{\"error_code\":1,\"error_msg\":\"unpaid: no billing service here\"}");
        }
    }

    public static boolean isOnline() {
        return true;
    }

    public static void statEventInfo(Context context, Map roleInfo) {
        roleData = roleInfo;
    }
}
