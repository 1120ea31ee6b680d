/*
 * Hosts the game page in a WebView and connects it with the 360 SDK. onCreate registers this
 * activity with CocosClient, registers mSDKCallback with the SDK, then loads the page. Requests
 * from the script arrive through CocosClient and open SDK screens through ContainerActivity
 * intents that carry a function_code. Each screen answers through one of the IDispatcherCallback
 * fields, which update the shared login state (isLogin, mAccessToken, isAccessTokenValid) and pass
 * results to the script through CocosClient. doSdkPay reads that state, so while the SDK is online
 * a payment is refused until some callback has marked the token valid.
 */
package org.cocos2dx.javascript.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jdyxmh.msyh.gbjm.R;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import org.cocos2dx.javascript.CocosClient;
import org.cocos2dx.javascript.UpGameUserData;
import org.cocos2dx.javascript.payment.payInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends Activity{

    protected Intent mIntent;

    WebView web;


    //自定义属性
    public boolean isLogin = false;
    public String mAccessToken = null;
    private boolean mIsInOffline = false;

    /**
     * Never set true in this class, so every SDK screen opened with it uses portrait.
     */
    protected boolean mIsLandscape = false;
    public void openFloatWindow(){
        Matrix.openFloatWindow(this);

    }

    /**
     * Gates doSdkPay while online. It is set by every successful token parse and by pay code -2,
     * and cleared by pay code 4010201.
     */
    public boolean isAccessTokenValid = false;

    // 游戏脚本在UI线程运行
    public void runOnGLThread(Runnable runnable) {
        // Script-bound runnables from CocosClient therefore run on the UI thread, where the
        // WebView lives. When already on that thread they run at once; otherwise they are queued
        // in posting order.
        runOnUiThread(runnable);
    }

    /*一键加入QQ群*/
    public void joinQQGroup(String key) {
        // The key is appended unencoded as the last value of a fixed deep link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // Starting fails when no installed app handles the link; the failure is only logged,
            // so the game keeps running.
            Log.d("COCOS", "joinQQGroup: " + e);
        }
    }

    /*退出游戏*/
    private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            try {
                JSONObject jsonRes = new JSONObject(data);
                int which = jsonRes.optInt("which", -1);
                String label = jsonRes.optString("label");

                Toast.makeText(MyWebView.this, label, Toast.LENGTH_LONG).show();
                // A missing which reads as -1 and closes the activity; only 0 keeps it open. For
                // example {"which":0} shows the label and stays, while {"which":2} finishes.
                if (which != 0) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /*切换账号的callback*/
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    Log.d("COCOS", "onFinished: 监听切换账号事件");
                    Log.d("COCOS", data);
                    // A malformed result parses to null, which the isEmpty check treats as a
                    // failed switch.
                    mAccessToken = parseAccessTokenFromLoginResult(data);
                    if (!TextUtils.isEmpty(mAccessToken)) {
                        // The switch event is queued before the token, and both go through
                        // runOnUiThread from the same thread, so the script receives them in this
                        // order.
                        CocosClient.mAccountSwitchEvent();
                        isLogin=true;
                        isAccessTokenValid = true;
                        CocosClient.sendLoginData(mAccessToken);
                        Log.d("COCOS", "当前用户TOKEN:" + mAccessToken);
                    } else {
                        Toast.makeText(MyWebView.this, "切换账号失败", Toast.LENGTH_LONG).show();
                    }
                }
    };


    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

        @Override
        public void execute(Context context, int functionCode, String data) {
            // 监听360SDK的登录、切换账号消息，并获取access_token
            if (functionCode == 258) {
                Log.d("COCOS", "execute: 登陆切换账号:::~~~");
                // The SDK's switch request clears the login flag first, so requestLogin does not
                // resend the old token while the switch screen is open.
                isLogin=false;
                doSdkSwitchAccount(mIsLandscape);

            }else if (functionCode == 2092)
            {//调起登录
                // The same applies to a login request: the flag stays false until mLoginCallback
                // receives a token.
                isLogin=false;
                Log.d("COCOS", "execute: 调起登陆:::~~~");
                doSdkLogin(mIsLandscape);


            }else if (functionCode == 257)
            {//自动登录成功
                Log.d("COCOS", "execute: 自动登录成功:::~~~");
                // Same parsing and state updates as mLoginCallback, but the data arrives through
                // the SDK's general callback.
                mAccessToken = parseAccessTokenFromLoginResult(data);

                if (!TextUtils.isEmpty(mAccessToken)) {
                    isLogin = true;
                    isAccessTokenValid = true;
                    CocosClient.sendLoginData(mAccessToken);
                    Log.d("COCOS", "当前用户TOKEN:" + mAccessToken);
                } else {
                    Toast.makeText(MyWebView.this, "get access_token failed!", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /*登录的callback*/
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            mIsInOffline = false;
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                isLogin=true;
                isAccessTokenValid = true;
                CocosClient.sendLoginData(mAccessToken);
                Log.d("COCOS", "当前用户TOKEN:" + mAccessToken);
            } else {
                Toast.makeText(MyWebView.this, "失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            Log.d("COCOS", "mPayCallback, data is " + data);

            // An empty result is ignored without any toast.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            String msg = "";
            try {
                JSONObject jsonRes = new JSONObject(data);
                // error_code 状态码： 0 支付成功， -1 支付取消， 1 支付失败， -2 支付进行中
                int errorCode = jsonRes.optInt("error_code");
                msg = jsonRes.optString("error_msg");
                // Every parsed code ends at the final error_msg toast. Only 0 notifies the script,
                // and only -2 and 4010201 change the token flag.
                switch (errorCode) {
                    case 0:
                        Log.d("COCOS", "onFinished: 支付完成 通知客户端发货");
                         CocosClient.paySuccess();
                        break;
                    case 1:
                        Log.d("COCOS", "onFinished: 支付失败 通知客户端");
                        break;
                    case -1:
                        Log.d("COCOS", "onFinished: 支付取消 通知客户端");
                        break;
                    case -2:
                        isAccessTokenValid=true;
                        Log.d("COCOS", "onFinished: 支付进行中 通知客户");
                        Toast.makeText(MyWebView.this, "支付正在进行中：：：~~~" + msg, Toast.LENGTH_SHORT).show();
                        break;
                    case 4010201:
                        Log.d("COCOS", "onFinished: acess_token失效");
                        isAccessTokenValid = false;
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(MyWebView.this, "回调方法解析异常:::~~~", Toast.LENGTH_LONG).show();
                // A malformed result shows its own toast and skips the error_msg toast.
                return;
            }
            Toast.makeText(MyWebView.this, msg, Toast.LENGTH_SHORT).show();
        }
    };



    private  Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        // Uses the same function code that mSDKCallback handles for automatic login; doSdkLogin
        // routes the result to mLoginCallback.
        intent.putExtra("function_code", 257);
        return intent;
    }


    private boolean isCancelLogin(String data) {
        boolean isCancel = false;
        try {
            JSONObject json = new JSONObject(data);
            if (-1 == json.optInt("errno", -1)) {
                isCancel = true;
                Log.d("COCOS", "data:::~~~" + data);
                Toast.makeText(MyWebView.this, data, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {}

        return isCancel;
    }

    private Intent getSwitchAccountIntent(boolean isLandScape) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 258);
        return intent;
    }

    private void onInit() {
        // Needs setContentView to have run already, which onCreate does before calling onInit.
        web=findViewById(R.id.my_web);
        web.loadUrl("http://game.example:8181/android/index.html");
        WebSettings settings = web.getSettings();
        // The game page runs as script, so it needs JavaScript enabled.
        settings.setJavaScriptEnabled(true);  // 启用js功能
        settings.setSupportZoom(true);  // 允许缩放
        settings.setUseWideViewPort(true);  // 设置此属性，可任意比例缩放。大视图模式

        // 监听页面加载
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is loaded into this same WebView rather than handed to another
                // app.
                view.loadUrl(request.getUrl().toString());
                return super.shouldOverrideUrlLoading(view, request);
            }

            // 开始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 结束
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Expects {"data":{"access_token":...}}. Any parse error or missing key leaves the null
     * default; for example {"data":{}} returns null.
     */
    private String parseAccessTokenFromLoginResult(String data) {
        String token = null;
        try {
            JSONObject json = new JSONObject(data);
            json = json.getJSONObject("data");
            token = json.getString("access_token");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    public void doSdkGetUserInfoByCP(UpGameUserData userdata){
        // The SDK receives the balance list as a JSON array string holding one entry with the
        // fixed id 1. With money 500 the entry's balancenum is "500".
        JSONArray balanceList=new JSONArray();
        JSONObject userBalanceData=new JSONObject();
        Log.d("COCOS", "doSdkGetUserInfoByCP: 是否是退出游戏调起的:::!!!~~~"+userdata.uptype);
        try {
            userBalanceData.put("balanceid","1");
            userBalanceData.put("balancename","金叶子");
            userBalanceData.put("balancenum",userdata.balancenum);
            balanceList.put(userBalanceData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only type, zone, role name and id, and level come from the game; every other key gets a
        // fixed placeholder value.
        HashMap roleData=new HashMap();
        roleData.put("type", userdata.uptype);
        roleData.put("zoneid", userdata.zoneid);//所在大区id
        roleData.put("zonename", userdata.zoneidname);//所在大区名称
        roleData.put("roleid", userdata.roleid);
        roleData.put("rolename", userdata.rolename);
        roleData.put("professionid", "0");
        roleData.put("profession", "无");
        roleData.put("gender", "无");
        roleData.put("professionroleid", "0");//称号id
        roleData.put("professionrolename","无" );//称号名称
        roleData.put("rolelevel", userdata.rolelevel);//角色等级
        roleData.put("power", "0");
        roleData.put("vip", "0");//Vip等级
        // The balance array is stored as its string form, not as a JSON object, before the map is
        // passed to Matrix.statEventInfo.
        roleData.put("balance", balanceList.toString());//货币列表
        roleData.put("partyid", "0");//工会id
        roleData.put("partyname", "无");
        roleData.put("partyroleid","1");//工会职位id
        roleData.put("partyrolename", "0");//工会职位名称
        roleData.put("friendlist","无");
        // 上传当前玩家游戏内信息
        Matrix.statEventInfo(getApplicationContext(), roleData);

    }

    /**
     * 调起 login 接口
     *
     * @param isLandScape
     */
    public void doSdkLogin(boolean isLandScape) {
        mIsInOffline = false;
        Matrix.execute(this, getLoginIntent(isLandScape), mLoginCallback);
    }

    /**
     * 调起 doQuit 接口
     *
     * @param isLandScape
     */
    protected void doSdkQuit(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);

        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        // The quit screen's answer goes to mQuitCallback, which decides whether the activity
        // finishes.
        Matrix.invokeActivity(this, intent, mQuitCallback);
    }


    public void doSdkSwitchAccount(boolean isLandScape) {
        // The result goes to mAccountSwitchCallback, which, unlike mLoginCallback, also sends the
        // switch event to the script.
        Matrix.invokeActivity(this, getSwitchAccountIntent(isLandScape), mAccountSwitchCallback);
    }


    /**
     * 调起 pay 接口
     *
     *
     */
    public void doSdkPay(payInfo data) {
        // The token check applies only when the SDK reports online mode; offline, the pay screen
        // opens without it.
        if (Matrix.isOnline()) {
            if (!isAccessTokenValid) {
                Toast.makeText(MyWebView.this, "token无效:::~~~", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent paymentIntent = getPayIntent(data);
        paymentIntent.putExtra("function_code", 1025);
        Matrix.invokeActivity(this, paymentIntent, mPayCallback);
    }

    protected Intent getPayIntent(payInfo data) {
        Bundle bundle = new Bundle();

        // Orientation is fixed to portrait here regardless of mIsLandscape. The amount is the
        // game's price string, which the field notes give in fen, so "600" means 6.00.
        bundle.putBoolean("screen_orientation", false);
        //竖屏
        bundle.putString("qihoo_user_id", data.userid);
        //非空，360账号ID，360登陆成功以后会返回
        bundle.putString("amount", data.price);
        //非空，价格，单位分
        bundle.putString("product_name", data.propname);
        //非空，商品名称
        bundle.putString("product_id", data.propid);
        //商品ID
        bundle.putString("notify_uri", data.pay_url);
        //非空，支付通知地址，CP服务器接收支付成功的回调地址
        bundle.putString("app_name", "京都梦华录");
        //非空，应用名称
        bundle.putString("app_user_name",data.username);
        //非空，游戏用户名称
        bundle.putString("app_user_id", data.appuserid);
        //非空，角色ID
        bundle.putString("app_ext_1", data.app_ext1);
        //透传字段，支付成功的回调会原样返回
        bundle.putString("app_order_id", data.orderid);
        //游戏中CP订单号

        bundle.putInt("function_code", 1025);
        Intent intent = new Intent(MyWebView.this,
                ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, so that CocosClient calls made by the script or by SDK callbacks find
        // this activity.
        CocosClient.setAppActivity(this);

        setContentView(R.layout.my_web_view);
        // onCreate already runs on the UI thread, so this block runs at once and registers
        // mSDKCallback before onInit loads the page.
        runOnUiThread(new Runnable() {
            public void run() {
                //设置悬浮窗显示位置
                Matrix.setFloatWindowPosition(1);
                //360SDK初始化
                Matrix.setActivity(MyWebView.this, mSDKCallback, false);
                Log.d("COCOS", "调试日志:::::~~~");
            }

        });
        onInit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("COCOS", "onKeyDown: 退出事件"+keyCode);
        // Back and End Call are consumed here. The script is told first, then the SDK quit screen
        // opens, and the activity closes only if mQuitCallback decides so.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_ENDCALL) {

            CocosClient.AndroidQuitEvent();
            doSdkQuit(mIsLandscape);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
