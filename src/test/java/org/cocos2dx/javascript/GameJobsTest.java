/*
 * Drives the calls the game script makes (CocosClient's static methods, plus MyWebView's back key
 * and float window) inside a Robolectric activity, then plays the SDK's part by reading what the
 * Matrix stub kept. Each SDK screen the game opens is checked as the activity's next started
 * activity. The player's answer is fed back through Matrix.lastCallback, or through
 * Matrix.sdkCallback for the SDK's own events. What reaches the game is read back from the log
 * lines tagged CocosBridge, where the bridge stub writes each script. Pay needs an earlier login,
 * because before a login answer has delivered a token, pay only toasts.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.webview.MyWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game calls CocosClient as the engine does, and the SDK stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Order JSON as the game would pass it; the pay test checks that each field lands in its
     * intent extra, e.g. price 600 becomes amount and item_id o42 becomes app_order_id.
     */
    private static final String ORDER = "{\"uid\":\"u1\",\"price\":\"600\",\"propid\":\"p7\",\"propname\":\"gold\","
            + "\"username\":\"hero\",\"appuserid\":\"r9\",\"item_id\":\"o42\",\"app_ext1\":\"ext\","
            + "\"pay_url\":\"http://pay.example/notify\"}";

    /**
     * Rebuilt before each test; the screens CocosClient opens are read from this activity's
     * shadow, so it must be set up before any CocosClient call.
     */
    private MyWebView game;

    @Before
    public void startGame() {
        // setup() runs create, start and resume, which hands this activity to the SDK through
        // Matrix.setActivity, as GameStartTest checks.
        game = Robolectric.buildActivity(MyWebView.class).setup().get();
    }

    /**
     * Builds the SDK's success reply: errno 0 and the token under data.access_token; the token is
     * pasted in raw, so callers pass it already JSON-escaped.
     */
    private static String loginAnswer(String jsonToken) {
        return "{\"errno\":0,\"data\":{\"access_token\":\"" + jsonToken + "\"}}";
    }

    /**
     * The script the game should receive, with the token escaped for a JavaScript string literal,
     * e.g. the JSON text t\"2 decodes to t"2 and must come back written as t\"2.
     */
    private static String loginScript(String escapedToken) {
        return "cc.DataManger.gameSDK.getLoginData(\"" + escapedToken + "\")";
    }

    /**
     * Collects every script logged under CocosBridge in the order it was sent; the tests expect
     * each run to start with none.
     */
    private static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocosBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Pops the next started activity and checks that it is the SDK container with the given
     * function code; it throws if nothing was started. In these tests 257 is login, 258 account
     * switch, 1025 pay and 2050 quit.
     */
    private Intent sdkScreen(int functionCode) {
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(functionCode, screen.getIntExtra("function_code", 0));
        return screen;
    }

    /**
     * Full login round trip: the game requests login, the login screen opens, and the answer
     * carrying the given token is sent as the player.
     */
    private void logIn(String jsonToken) {
        CocosClient.doSdkLogin(false);
        sdkScreen(257);
        Matrix.lastCallback.onFinished(loginAnswer(jsonToken));
    }

    @Test
    public void logInSendsEachTokenToTheGame() {
        // Two logins in a row both reach the game, so an earlier token never blocks a later one,
        // and quotes in a token are escaped again.
        logIn("t1");
        logIn("t\\\"2");
        assertEquals(asList(loginScript("t1"), loginScript("t\\\"2")), scripts());
    }

    @Test
    public void loginAnswerWithoutTokenOnlyToasts() {
        // A reply with no token (errno -1) only shows a failure toast and sends no script to the
        // game.
        CocosClient.doSdkLogin(false);
        Matrix.lastCallback.onFinished("{\"errno\":-1}");
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void sdkEventsReachTheGame() {
        // An SDK event with code 257 is forwarded like a login answer, 2092 reopens the login
        // screen, 258 opens the switch screen, and an empty 257 reply toasts the access_token
        // failure.
        Matrix.sdkCallback.execute(game, 257, loginAnswer("auto"));
        assertEquals(asList(loginScript("auto")), scripts());
        Matrix.sdkCallback.execute(game, 2092, null);
        sdkScreen(257);
        Matrix.sdkCallback.execute(game, 258, null);
        sdkScreen(258);
        Matrix.sdkCallback.execute(game, 257, "{}");
        assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountTellsTheGame() {
        CocosClient.doSdkSwitchAccount(false);
        sdkScreen(258);
        // A switch answer first tells the game that the account changed and then passes the new
        // token, in that order.
        Matrix.lastCallback.onFinished(loginAnswer("s1"));
        assertEquals(asList("cc.DataManger.gameSDK.mAccountSwitchEvent()", loginScript("s1")), scripts());

        // lastCallback still holds the switch callback, so a reply with no token here reports the
        // switch as failed.
        Matrix.lastCallback.onFinished("{}");
        assertEquals("切换账号失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payOpensThePayScreenWithTheOrder() {
        // There is no token before any login, so pay shows the token toast and opens no screen.
        CocosClient.doSdkPay(ORDER);
        assertEquals("token无效:::~~~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        logIn("t1");
        CocosClient.doSdkPay(ORDER);
        Intent pay = sdkScreen(1025);
        assertEquals("u1", pay.getStringExtra("qihoo_user_id"));
        assertEquals("600", pay.getStringExtra("amount"));
        assertEquals("gold", pay.getStringExtra("product_name"));
        assertEquals("p7", pay.getStringExtra("product_id"));
        assertEquals("http://pay.example/notify", pay.getStringExtra("notify_uri"));
        assertEquals("hero", pay.getStringExtra("app_user_name"));
        assertEquals("r9", pay.getStringExtra("app_user_id"));
        assertEquals("ext", pay.getStringExtra("app_ext_1"));
        assertEquals("o42", pay.getStringExtra("app_order_id"));
        // The Matrix stub answers the pay screen at once with error_code 1, and the game shows its
        // error_msg as the toast.
        assertEquals("unpaid: no billing service here", ShadowToast.getTextOfLatestToast());

        // Only error_code 0 is expected to tell the game that the payment succeeded.
        Matrix.lastCallback.onFinished("{\"error_code\":0,\"error_msg\":\"ok\"}");
        assertTrue(scripts().contains("cc.DataManger.gameSDK.androidPaySuccess()"));
    }

    @Test
    public void payAnswersOtherThanSuccess() {
        logIn("t1");
        CocosClient.doSdkPay(ORDER);
        sdkScreen(1025);
        int toasts = ShadowToast.shownToastCount();
        // An empty reply is ignored, so the toast count does not change.
        Matrix.lastCallback.onFinished("");
        assertEquals(toasts, ShadowToast.shownToastCount());

        // error_code -2 means the payment is in progress; the toast joins a fixed prefix to
        // error_msg.
        Matrix.lastCallback.onFinished("{\"error_code\":-2,\"error_msg\":\"wait\"}");
        assertTrue(ShadowToast.showedToast("支付正在进行中：：：~~~wait"));

        // Code 4010201 drops the token, so the next pay is refused as before login, and none of
        // these replies reports success.
        Matrix.lastCallback.onFinished("{\"error_code\":4010201,\"error_msg\":\"expired\"}");
        CocosClient.doSdkPay(ORDER);
        assertEquals("token无效:::~~~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(scripts().contains("cc.DataManger.gameSDK.androidPaySuccess()"));
    }

    @Test
    public void roleReachesTheSdk() throws Exception {
        // The game's role JSON is renamed for the SDK: uptype becomes type, server_id zoneid,
        // player_id roleid and level rolelevel, while money 500 is wrapped as a one-entry JSON
        // array under balance.
        CocosClient.doSdkGetUserInfoByCP("{\"money\":\"500\",\"uptype\":\"enterServer\",\"server_id\":\"s3\","
                + "\"server_name\":\"East\",\"player_id\":\"r9\",\"name\":\"hero\",\"level\":\"12\"}");
        assertEquals("enterServer", Matrix.roleData.get("type"));
        assertEquals("s3", Matrix.roleData.get("zoneid"));
        assertEquals("East", Matrix.roleData.get("zonename"));
        assertEquals("r9", Matrix.roleData.get("roleid"));
        assertEquals("hero", Matrix.roleData.get("rolename"));
        assertEquals("12", Matrix.roleData.get("rolelevel"));
        JSONArray balance = new JSONArray((String) Matrix.roleData.get("balance"));
        assertEquals("500", balance.getJSONObject(0).getString("balancenum"));
    }

    @Test
    public void backKeyAsksToQuit() {
        // Back is consumed (onKeyDown returns true), the game is told of the quit request, and the
        // SDK quit screen 2050 opens.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(asList("cc.DataManger.gameSDK.AndroidQuitEvent()"), scripts());
        sdkScreen(2050);

        // An answer with which 0 keeps the game running and toasts the label; which 2 finishes the
        // activity.
        Matrix.lastCallback.onFinished("{\"which\":0,\"label\":\"stay\"}");
        assertEquals("stay", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());

        Matrix.lastCallback.onFinished("{\"which\":2,\"label\":\"quit\"}");
        assertTrue(game.isFinishing());
    }

    @Test
    public void oneKeyAddGroupOpensQqForTheKey() {
        CocosClient.oneKeyAddGroup("k42");
        // When a handler exists, a QQ view intent is started whose URI ends with the key.
        Intent qq = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(qq.getDataString().endsWith("k42"));

        // With checkActivities(true), starting an intent that has no handler throws; the second
        // call must neither throw out nor finish the game.
        shadowOf(game.getApplication()).checkActivities(true);
        CocosClient.oneKeyAddGroup("k42");
        assertFalse(game.isFinishing());
    }

    @Test
    public void requestLoginAfterLogOutShowsLoginAgain() {
        // Before any login, requestLogin opens no screen and sends no script.
        CocosClient.requestLogin(false);
        assertNull(shadowOf(game).getNextStartedActivity());

        logIn("t1");
        // After logging out, requestLogin shows the login screen (257) again.
        CocosClient.OutLogin(false);
        CocosClient.requestLogin(false);
        sdkScreen(257);

        // The next requestLogin sends the kept token t1 without opening a screen, so t1 reaches
        // the game twice in total.
        CocosClient.requestLogin(false);
        assertEquals(asList(loginScript("t1"), loginScript("t1")), scripts());
    }

    @Test
    public void floatWindowOpens() {
        // Opening the float window hands this activity to the SDK as its context.
        game.openFloatWindow();
        assertSame(game, Matrix.floatWindowContext);
    }
}
