// Stand-in for the 360 game SDK (a sign-in and billing service no package registry serves):
// the SDK's screen, a plain Activity.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
