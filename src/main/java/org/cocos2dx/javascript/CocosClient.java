/*
 * Bridges the game script and the hosting activity. Static entry points take calls from the
 * script, parse any JSON argument into a reused value object, and hand the work to MyWebView on
 * its UI thread. Methods called from the activity push results back by evaluating calls on
 * cc.DataManger.gameSDK. All state is static and shared, so setAppActivity must run before any
 * other method; until then app is null and every call fails. OutLogin and requestLogin share a
 * reset flag, so the first login request after a logout reopens the SDK login instead of resending
 * the old token.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.cocos2dx.javascript.payment.payInfo;
import org.cocos2dx.javascript.webview.MyWebView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class CocosClient {
    /**
     * Set by OutLogin and consumed once by requestLogin, both on the UI thread.
     */
    private static boolean isresetStartGame=false;
    private static MyWebView app;

    public static void setAppActivity(MyWebView appActivity){
        app = appActivity;
    }
    /**
     * Opens the SDK login with isLandScape false.
     */
    public static void doSdkLogin(final boolean flag){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.doSdkLogin(false);
            }
        });
    }
    /**
     * One instance is reused for every purchase and overwritten key by key from the game's JSON.
     */
    static private payInfo payinfo;
    static public void doSdkPay(String data){
        if(payinfo == null){
            payinfo =new payInfo();
        }
        Log.d("COCOS", "doSdkPay: "+data);
        try {
            JSONObject json = new JSONObject(data);
            payinfo.userid=json.getString("uid");
            payinfo.price=json.getString("price");
            payinfo.propid=json.getString("propid");
            payinfo.propname=json.getString("propname");
            payinfo.username=json.getString("username");
            payinfo.appuserid=json.getString("appuserid");
            // The game's item_id key becomes the order id that MyWebView sends as app_order_id,
            // and uid becomes the SDK user id.
            payinfo.orderid=json.getString("item_id");
            payinfo.app_ext1=json.getString("app_ext1");
            payinfo.pay_url=json.getString("pay_url");
        }catch (Exception e){
            Log.d("COCOS", "doSdkPay: "+e);
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.doSdkPay(payinfo);
            }
        });
    }

    static private UpGameUserData userdata;
    static public void doSdkGetUserInfoByCP(String data){
        if(userdata == null){
            userdata = new UpGameUserData();
        }
        Log.d("COCOS", "doSdkPay: "+data);
        try {
            JSONObject json = new JSONObject(data);
            // The game's money value becomes balancenum, which MyWebView reports as the single
            // balance entry.
            userdata.balancenum=json.getString("money");
            userdata.uptype=json.getString("uptype");
            userdata.zoneid=json.getString("server_id");
            userdata.zoneidname=json.getString("server_name");
            userdata.roleid=json.getString("player_id");
            userdata.rolename=json.getString("name");
            userdata.rolelevel=json.getString("level");
        }catch (Exception e){
            Log.d("COCOS", "doSdkPay: "+e);
            // A parse failure returns here, so nothing is reported to the SDK for that call.
            return;
        }
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.doSdkGetUserInfoByCP(userdata);
            }
        });
    }

    private static String loginData;
    static public void sendLoginData(String data){
        loginData = data;
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 转义后再拼入JS字符串
                String escaped = loginData == null ? null : loginData.replace("\\", "\\\\").replace("\"", "\\\"");
                // Backslashes are doubled before quotes are escaped, so the added quote escapes
                // are not doubled again. For example ab"c arrives as ab\"c and c:\x as c:\\x. A
                // null token becomes the literal text null inside the quotes through string
                // concatenation.
                Cocos2dxJavascriptJavaBridge.evalString("cc.DataManger.gameSDK.getLoginData(\""+escaped+"\")");
            }
        });
    }

    static private String qqGroupKey;
    static public void oneKeyAddGroup(String data){
        qqGroupKey = data;
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.joinQQGroup(qqGroupKey);
            }
        });
    }

    /**
     * Called from MyWebView's pay callback only when the SDK reports error code 0.
     */
    static public void paySuccess(){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.DataManger.gameSDK.androidPaySuccess()");
            }
        });
    }

    /**
     * Called on Back or End Call just before the SDK quit screen opens.
     */
    static public void AndroidQuitEvent(){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.DataManger.gameSDK.AndroidQuitEvent()");
            }
        });
    }

    /**
     * Only marks that the next requestLogin must reopen the SDK login; nothing is sent to the
     * script here.
     */
    static public void OutLogin(final boolean flag){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isresetStartGame = true;
            }
        });
    }

    /**
     * On account switch this is queued before the new token, so the script receives the switch
     * event first.
     */
    static public void mAccountSwitchEvent(){
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.DataManger.gameSDK.mAccountSwitchEvent()");
            }
        });
    }

    static public void doSdkSwitchAccount(final boolean flag){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                app.doSdkSwitchAccount(false);
            }
        });
    }

    /**
     * Three outcomes. After OutLogin it clears the flag and reopens the SDK login. Otherwise, if
     * already logged in, it resends the stored token. If neither holds, it does nothing and the
     * token arrives later from a login callback.
     */
    static public void requestLogin(boolean flag){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isresetStartGame){
                    isresetStartGame = false;
                    CocosClient.doSdkLogin(false);
                }else if(app.isLogin){
                    CocosClient.sendLoginData(app.mAccessToken);
                }
            }
        });
    }

}
