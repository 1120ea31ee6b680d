// Stand-in for the 360 game SDK (a sign-in and billing service no package registry serves):
// the answer of one of its screens.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
