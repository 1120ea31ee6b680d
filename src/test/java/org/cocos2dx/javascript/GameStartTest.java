/*
 * Boots the app as Android does and checks the whole start chain. MainApp registers itself with
 * the SDK, and the launcher intent resolves to MyWebView. Setting that activity up loads the game
 * page with JavaScript enabled and hands the activity and an event callback to the SDK.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.jdyxmh.msyh.gbjm.R;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.cocos2dx.javascript.webview.MyWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it, and its launcher activity shows the game. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void appStartsAndShowsTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        assertSame(app, Matrix.application);

        // Cleared so that the later non-null check passes only if this activity's setup registers
        // a callback again.
        Matrix.sdkCallback = null;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MyWebView.class.getName(), launch.getComponent().getClassName());
        MyWebView game = Robolectric.buildActivity(MyWebView.class, launch).setup().get();

        WebView web = game.findViewById(R.id.my_web);
        assertEquals("http://game.example:8181/android/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertSame(game, Matrix.activity);
        assertNotNull(Matrix.sdkCallback);
    }
}
