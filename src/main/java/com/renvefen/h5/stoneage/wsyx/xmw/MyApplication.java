/*
 * Application subclass that, after the base class setup, starts X5 browser core initialisation
 * when the process starts, ahead of any activity.
 */
package com.renvefen.h5.stoneage.wsyx.xmw;

import android.util.Log;

import com.myx.sdk.MYXApplication;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends MYXApplication {
    @Override
    public void onCreate() {
        super.onCreate();
//X5内核初始化
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.d("app"," onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
         // The callback only logs whether the X5 view layer initialised.
         QbSdk.initX5Environment(getApplicationContext(),cb);
    }
}
