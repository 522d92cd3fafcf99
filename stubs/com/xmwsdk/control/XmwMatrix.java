// Stand-in for the XMW channel SDK (sign-in, billing and sharing; served by no registry).
// It logs each call under the tag "XmwMatrix" and answers as the SDK would without its screens:
// sign-in succeeds with a fresh code, payment answers unpaid, exit is confirmed.
// The callbacks that only the SDK's own screens fire are kept in public fields.
package com.xmwsdk.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xmwsdk.inface.XmwIDispatcherCallback;
import com.xmwsdk.model.GameRoleInfo;
import com.xmwsdk.model.PayInfo;

import java.util.Arrays;
import java.util.UUID;

public class XmwMatrix {
    private static final String TAG = "XmwMatrix";
    private static final XmwMatrix INSTANCE = new XmwMatrix();

    public XmwIDispatcherCallback idVerifyCallBack;
    public XmwIDispatcherCallback changeUserCallBack;

    public static XmwMatrix getInstance() {
        return INSTANCE;
    }

    public void initxmw(Context context, XmwIDispatcherCallback callback, boolean landscape) {
        Log.i(TAG, "initxmw " + landscape);
        callback.onFinished(0, "init");
    }

    public void invokeLogin(Context context, XmwIDispatcherCallback callback, boolean landscape) {
        Log.i(TAG, "invokeLogin " + landscape);
        callback.onFinished(0, "{\"authorization_code\":\"" + UUID.randomUUID() + "\"}");
    }

    public void logoutXMW(Context context, XmwIDispatcherCallback callback) {
        Log.i(TAG, "logoutXMW");
        callback.onFinished(0, "logout");
    }

    public void invokePay(Context context, XmwIDispatcherCallback callback, PayInfo payInfo) {
        Log.i(TAG, "invokePay " + payInfo);
        callback.onFinished(1, "unpaid " + payInfo);
    }

    public void exitXMW(Activity activity, XmwIDispatcherCallback callback) {
        Log.i(TAG, "exitXMW");
        callback.onFinished(0, "exit");
    }

    public void setIDVerifyCallBack(XmwIDispatcherCallback callback) {
        Log.i(TAG, "setIDVerifyCallBack");
        idVerifyCallBack = callback;
    }

    public void setChangeUserCallBack(XmwIDispatcherCallback callback) {
        Log.i(TAG, "setChangeUserCallBack");
        changeUserCallBack = callback;
    }

    public void xmwShareImage(int type, String url, String base64Image) {
        Log.i(TAG, "xmwShareImage " + type + " " + url + " " + base64Image);
    }

    public void upDataRole(GameRoleInfo info) {
        Log.i(TAG, "upDataRole " + info);
    }

    public void setGameRole(GameRoleInfo info) {
        Log.i(TAG, "setGameRole " + info);
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
