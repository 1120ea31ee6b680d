// Stand-in for the 360 game SDK (a sign-in and billing service no package registry serves):
// the callback through which the SDK reports its own events to the game.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
