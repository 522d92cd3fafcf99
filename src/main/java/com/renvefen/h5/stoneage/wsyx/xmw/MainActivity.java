/*
 * Hosts an H5 game in an X5 WebView and bridges it to the Xmw SDK. onCreate shows a splash,
 * initialises the SDK and calls gameStart, which builds the WebView, exposes MJavascriptInterface
 * as "android" and starts a background fetch of a channel-version JSON. initData then picks one of
 * two game URLs by comparing versions. The page drives login, logout, payment, sharing and role
 * reporting through the bridge, and SDK callbacks answer by calling the page's javaCallBack with a
 * JSON object whose func field names the event. The init flag, set in initXmw, decides how
 * regsuccess and the Back key behave.
 */
package com.renvefen.h5.stoneage.wsyx.xmw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.xmwsdk.control.XmwMatrix;
import com.xmwsdk.inface.XmwIDispatcherCallback;
import com.xmwsdk.model.GameRoleInfo;
import com.xmwsdk.model.PayInfo;
import com.renvefen.h5.stoneage.wsyx.xmw.utils.X5WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String TAG = "[ShiQi]";

    Context mContext;
    private static Activity thisObj;
    /**
     * Becomes true only inside initXmw, which regsuccess calls on its first invocation; regsuccess
     * and onKeyDown branch on it.
     */
    private boolean init = false;
    X5WebView mWebView;
    /**
     * Built by pay or chargeInfo from page JSON and read by xmwChargeInfo; it stays null until one
     * of them parses successfully.
     */
    private PayInfo payInfo;

    private View btnView;
    private View topView;
    private String channelName;

    /**
     * Base URL of the channel-version JSON; startCheckGameVersion reassigns this field with a
     * random query suffix, so each call adds one more ?v= part.
     */
    private String jsonUrl = "http://cdn.game.example/stoneage_wsyx/channelversion.json";
    private String gameVersion;
    /**
     * Version string for this channel taken from the fetched JSON; initData parses it as an int.
     */
    private String needGameVerison = "";
    private int compareGameVersion;
    private int compareVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The black background and splash layout cover the screen while SDK init runs, before the
        // WebView exists.
        this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        btnView = LayoutInflater.from(MainActivity.this).inflate(R.layout.splash, null);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(btnView, btnParams);

        mContext = this;
        thisObj = this;
        // initCallback only logs the result, and nothing waits for it: gameStart runs straight
        // after this call.
        XmwMatrix.getInstance().initxmw(mContext, initCallback, false);
        // When the SDK reports identity verification, the page receives IDVerifySuccess with the
        // age; the WebView call is posted to the UI thread.
        XmwMatrix.getInstance().setIDVerifyCallBack(new XmwIDispatcherCallback() {
            @Override
            public void onFinished(final int age, String data) {
                final JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "IDVerifySuccess");
                    objValue.put("age", age);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("MainActivity", "IDVerifyonFinished:");
                        mWebView.loadUrl("javascript:javaCallBack(" + objValue + ")");
                    }
                });
            }
        });
        // setContentView inside gameStart replaces the content set above with the WebView.
        gameStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the SDK can complete any request it made.
        XmwMatrix.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void gameStart() {
        Log.d("app", "gameStart");

// 打开腾讯x5

        mWebView = new X5WebView(mContext, null);
        mWebView.getX5WebViewExtension();
        // channel_name is both the key looked up in the version JSON and a query value in the game
        // URL.
        channelName = this.getString(R.string.channel_name);
        Log.d(TAG, "channelName:"+channelName);
        MJavascriptInterface mji = new MJavascriptInterface(mContext);
        // Registered before any URL is loaded (the load happens later in initData), so page script
        // can reach these methods as window.android from its first run.
        mWebView.addJavascriptInterface(mji, "android");
        this.setContentView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A second splash is layered over the WebView and stays until regsuccess hides it.
        topView = LayoutInflater.from(MainActivity.this).inflate(R.layout.splash, null);
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(topView, topParams);

        ImmersionBar.with(this).init();

               // Returns at once; the game page is loaded only when the network thread finishes.
               startCheckGameVersion();
    }

    public void startCheckGameVersion(){

        // Appends a random value, e.g. ?v=0.42, so each request URL is distinct and an HTTP cache
        // does not serve an older copy.
        jsonUrl = jsonUrl+"?v="+Math.random();

        // Network I/O runs on a plain thread because Android forbids it on the main thread. Every
        // failure is only printed; in that case no game URL is loaded and the splash remains.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try{
                    URL url = new URL(jsonUrl);
                    con = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, at three seconds; reads use the default.
                    con.setConnectTimeout(3000);
                    con.setRequestMethod("GET");
                    con.connect();
                    int responseCode = con.getResponseCode();
                    // Any status other than 200 skips initData, so the WebView stays empty under
                    // the splash.
                    if(responseCode==200){

                        InputStream    inputStream  = con.getInputStream();
                        byte[]  by = convertIsToByteArray(inputStream);
                        // Decoded with the platform default charset.
                        String  tempString = new String(by);
                            try {
                                JSONObject jsonObject = new JSONObject(tempString);
                               // When the channel key is missing, optString returns an empty
                               // string, which initData's parseInt rejects.
                               needGameVerison = jsonObject.optString(channelName);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        // Runs even if the JSON failed to parse, in which case needGameVerison
                        // keeps its earlier value.
                        initData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if (con != null) con.disconnect();
                }
            }
        }).start();


    }

    /**
     * Runs on the network thread, so both page loads are posted to the UI thread. Example:
     * game_version 12 against a fetched 11 takes the first URL; 11 against 11 or 12 takes the
     * second. Both URLs carry the channel, the app version and the fetched version as query
     * parameters.
     */
    private void initData() {
            gameVersion = this.getString(R.string.game_version);
            // Both values must be decimal integers; a NumberFormatException propagates to the
            // catch in startCheckGameVersion, and no URL loads.
            compareGameVersion = Integer.parseInt(gameVersion);
            compareVersion = Integer.parseInt(needGameVerison);

            if(compareGameVersion>compareVersion ){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("https://cdn.game.example/stoneage_wsyx_adult/index_https_wsyx.html?os=x5_android&pf=xmwwsyx&channelName="+channelName+"&gameversion="+gameVersion+"&compareversion="+compareVersion+"&td_channelid="+channelName+"&share=1");
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("https://cdn.game.example/stoneage_wsyx/index_https_wsyx.html?os=x5_android&pf=xmwwsyx&channelName="+channelName+"&gameversion="+gameVersion+"&compareversion="+compareVersion+"&td_channelid="+channelName+"&share=1");
                    }
                });
            }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On an IOException the bytes
     * gathered so far are returned.
     */
    private byte[] convertIsToByteArray(InputStream inputStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len ;
        try {
            while ((len = inputStream.read(buffer))!= -1) {
                bout.write(buffer, 0, len);
            }
            inputStream.close();
            bout.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bout.toByteArray();
    }

    public class MJavascriptInterface {
        private Context NContext;

        public MJavascriptInterface(Context context) {
            NContext = context;
        }


        @JavascriptInterface
        public void sendToNative() {

        }

        /**
         * On the first call (init false) it hides both splash views and runs initXmw, which sets
         * init and sends initSuccess. Later calls only resend initSuccess to the page.
         */
        @JavascriptInterface
        public void regsuccess() {

            if (init) {

                final JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "initSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String str = objValue.toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + str + ")");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        btnView.setVisibility(View.GONE);
                        topView.setVisibility(View.GONE);

                    }
                });
                initXmw();
            }
        }

        @JavascriptInterface
        public void loadComplete() {

        }

        /**
         * Expects JSON with type, url and base64Image; a parse error leaves all three empty, so
         * nothing is shared. Type "qq" passes 55 and "wx" passes 56 to the SDK; any other type is
         * ignored.
         */
        @JavascriptInterface
        public void shareMessage(String p) {
            String type = "";
            String url = "";
            String base64Image = "";
            try {
                JSONObject jsonObject = new JSONObject(p);
                type = jsonObject.optString("type");
                url = jsonObject.optString("url");
                base64Image = jsonObject.optString("base64Image");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if ("qq".equals(type)) {
                XmwMatrix.getInstance().xmwShareImage(55, url, base64Image);
            } else if ("wx".equals(type)) {
                XmwMatrix.getInstance().xmwShareImage(56, url, base64Image);
            }
        }

        @JavascriptInterface
        public void loginout() {
            loginoutXmw();
        }

        @JavascriptInterface
        public void login() {
            loginXmw();
        }

        /**
         * Only stores payInfo built from the JSON; chargeInfo does the same mapping and then
         * starts the payment.
         */
        @JavascriptInterface
        public void pay(String info) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(info);
                String serial = jsonObject.optString("serial");
                String amount = jsonObject.optString("amount");
                String App_subject = jsonObject.optString("app_subject");
                String App_description = jsonObject.optString("app_description");
                String App_ext1 = jsonObject.optString("app_ext1");
                String App_ext2 = jsonObject.optString("app_ext2");
                String App_order_id = jsonObject.optString("app_order_id");
                String App_user_id = jsonObject.optString("app_user_id");
                String notify_url = jsonObject.optString("notify_url");
                payInfo = new PayInfo();
                payInfo.setPurchase_serial(serial);
                payInfo.setAmount(amount);
                payInfo.setNotify_url(notify_url);
                payInfo.setApp_subject(App_subject);
                payInfo.setApp_description(App_description);
                payInfo.setApp_ext1(App_ext1);
                payInfo.setApp_ext2(App_ext2);
                payInfo.setApp_order_id(App_order_id);
                payInfo.setApp_user_id(App_user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same field mapping as pay, followed by xmwChargeInfo. If the JSON is invalid, payment is
         * still invoked with whatever payInfo the last successful pay or chargeInfo built, or with
         * null.
         */
        @JavascriptInterface
        public void chargeInfo(String info) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(info);
                String serial = jsonObject.optString("serial");
                String amount = jsonObject.optString("amount");
                String App_subject = jsonObject.optString("app_subject");
                String App_description = jsonObject.optString("app_description");
                String App_ext1 = jsonObject.optString("app_ext1");
                String App_ext2 = jsonObject.optString("app_ext2");
                String App_order_id = jsonObject.optString("app_order_id");
                String App_user_id = jsonObject.optString("app_user_id");
                String notify_url = jsonObject.optString("notify_url");
                payInfo = new PayInfo();
                payInfo.setPurchase_serial(serial);
                payInfo.setAmount(amount);
                payInfo.setNotify_url(notify_url);
                payInfo.setApp_subject(App_subject);
                payInfo.setApp_description(App_description);
                payInfo.setApp_ext1(App_ext1);
                payInfo.setApp_ext2(App_ext2);
                payInfo.setApp_order_id(App_order_id);
                payInfo.setApp_user_id(App_user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xmwChargeInfo();
        }

        /**
         * roleId goes into the SDK account id, and profession is always empty. Type "upLevel"
         * sends an update through upDataRole; any other value, including a missing one, goes to
         * setGameRole. Invalid JSON reports nothing.
         */
        @JavascriptInterface
        public void upRole(String info) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(info);
                String roleId = jsonObject.optString("roleId");
                String serverId = jsonObject.optString("serverId");
                String serverName = jsonObject.optString("serverName");
                String roleName = jsonObject.optString("roleName");
                String roleLevel = jsonObject.optString("roleLevel");
                String vip = jsonObject.optString("vip");
                String gold = jsonObject.optString("gold");
                String diamond = jsonObject.optString("diamond");
                String type = jsonObject.optString("type");

                GameRoleInfo gameRoleInfo = new GameRoleInfo();
                gameRoleInfo.setAccountid(roleId);
                gameRoleInfo.setServerid(serverId);
                gameRoleInfo.setServername(serverName);
                gameRoleInfo.setRolename(roleName);
                gameRoleInfo.setRolelv(roleLevel);
                gameRoleInfo.setRolevip(vip);
                gameRoleInfo.setGold(gold);
                gameRoleInfo.setDiamond(diamond);
                gameRoleInfo.setProfession("");

                if ("upLevel".equals(type)) {
                    XmwMatrix.getInstance().upDataRole(gameRoleInfo);
                } else {
                    XmwMatrix.getInstance().setGameRole(gameRoleInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs the user-switch callback, then marks init and tells the page initSuccess. The
     * user-switch callback reports changeUserSuccess whatever error_code it receives.
     */
    public void initXmw() {
        XmwMatrix.getInstance().setChangeUserCallBack(new XmwIDispatcherCallback() {
            @Override
            public void onFinished(int error_code, String data) {
                Log.e("ChangeUserCallBack : ", "error_code : " + error_code + ":  data : " + data);
                JSONObject objValue = new JSONObject();
                try {
                    objValue.put("func", "changeUserSuccess");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String str = objValue.toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + str + ")");
                    }
                });

            }
        });

        // Set before the message is posted, so a following regsuccess takes the resend branch
        // instead of hiding views and running initXmw again.
        init = true;
        final JSONObject objValue = new JSONObject();
        try {
            objValue.put("func", "initSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String str = objValue.toString();
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl("javascript:javaCallBack(" + str + ")");
            }
        });
    }

    /**
     * Posts invokePay to the UI thread with the shared payInfo; payCallback receives the result.
     */
    public void xmwChargeInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmwMatrix.getInstance().invokePay(mContext, payCallback, payInfo);
            }
        });


    }

    /**
     * After logout the page gets changeUserSuccess regardless of error_code. This is the same
     * message the SDK's user-switch callback sends.
     */
    public void loginoutXmw() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmwMatrix.getInstance().logoutXMW(mContext, new XmwIDispatcherCallback() {
                    @Override
                    public void onFinished(int error_code, String data) {
                        JSONObject objValue = new JSONObject();
                        try {
                            objValue.put("func", "changeUserSuccess");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final String str = objValue.toString();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mWebView.loadUrl("javascript:javaCallBack(" + str + ")");
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Starts SDK login on the UI thread; loginCallback reports the outcome to the page.
     */
    public void loginXmw() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmwMatrix.getInstance().invokeLogin(mContext, loginCallback, false);
            }
        });
    }

    public XmwIDispatcherCallback initCallback = new XmwIDispatcherCallback() {

        @Override
        public void onFinished(int error_code, String data) {
            Log.e("000", "onFinished" + error_code + "--" + data);

        }
    };

    /**
     * Only logs. Codes 99, 1 and 0 log the same line a second time, and the page is not told the
     * payment result.
     */
    public XmwIDispatcherCallback payCallback = new XmwIDispatcherCallback() {

        @Override
        public void onFinished(int error_code, String data) {
            Log.e(TAG,"code:" + error_code + " data:" + data  );

            if (error_code == 99) {
                Log.e(TAG,"code:" + error_code + " data:" + data  );
            } else if(error_code == 1){
                Log.e(TAG,"code:" + error_code + " data:" + data  );
            }else if (error_code == 0){
                Log.e(TAG,"code:" + error_code + " data:" + data  );
            }
        }
    };

    public XmwIDispatcherCallback loginCallback = new XmwIDispatcherCallback() {

        @Override
        public void onFinished(int error_code, String data) {
            // Codes 99 and 1 both report loginCannel to the page. Any other code is treated as
            // success: data is parsed as JSON, and loginSuccess with auth_code is sent only when
            // authorization_code is present and non-empty. Otherwise, or on bad JSON, the page
            // hears nothing.
            if (error_code == 99||error_code == 1) {
                JSONObject objValue1 = new JSONObject();
                try {
                    objValue1.put("func", "loginCannel");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String str1 = objValue1.toString();
                runOnUiThread(new Runnable() {
                    public void run() {
                        mWebView.loadUrl("javascript:javaCallBack(" + str1 + ")");
                    }
                });

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String auth_code = jsonObject.optString("authorization_code", "");
                    if (!"".equalsIgnoreCase(auth_code)) {
                        JSONObject objValue = new JSONObject();
                        try {
                            objValue.put("func", "loginSuccess");
                            objValue.put("auth_code", auth_code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mWebView.loadUrl("javascript:javaCallBack(" + objValue + ")");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * This and the following lifecycle overrides forward each event to the SDK after the
     * framework's own handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        XmwMatrix.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XmwMatrix.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XmwMatrix.getInstance().onStop(this);
    }

    /**
     * Only the first Back event of a press (repeat count 0) is handled and consumed. After init it
     * starts the SDK exit flow through close; before init it finishes the activity after 300 ms.
     * Repeats and other keys fall through and return false for default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if (init) {
                        close();
                    }else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300L);
                    }
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XmwMatrix.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XmwMatrix.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XmwMatrix.getInstance().onDestroy(this);
    }

    /**
     * Runs exitXMW on the UI thread; mContext is this activity, so the cast holds.
     */
    private void close() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XmwMatrix.getInstance().exitXMW((Activity) mContext, exitCallback);

            }
        });

    }

    /**
     * Error code 0 kills the whole process rather than finishing the activity; other codes leave
     * the game running.
     */
    public XmwIDispatcherCallback exitCallback = new XmwIDispatcherCallback() {

        @Override
        public void onFinished(int error_code, String data) {
            if (error_code == 0) {
                try {
                    Process.killProcess(Process.myPid());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
