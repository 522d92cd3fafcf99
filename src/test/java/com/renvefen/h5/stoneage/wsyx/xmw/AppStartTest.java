/*
 * Checks in one run what a fresh start leaves: the X5 core reporting false, SDK init and the
 * ID-verify hookup logged, a black window background, the web view as first content child with a
 * visible cover after it, the android bridge with JavaScript on, and the version request.
 */
package com.renvefen.h5.stoneage.wsyx.xmw;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/** The app start alone in its own JVM (surefire reuseForks=false): the X5 environment calls back once a process. */
public class AppStartTest extends AppHarness {
    @Test
    public void startBuildsScreenAndJoinsSdk() throws Exception {
        MainActivity activity = ready();
        assertTrue(logs("app").contains(" onViewInitFinished is false"));
        assertTrue(logs("000").contains("onFinished0--init"));
        assertTrue(logs("XmwMatrix").contains("setIDVerifyCallBack"));
        assertEquals(Color.BLACK, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mWebView, content.getChildAt(0));
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        assertNotNull(bridge(activity));
        assertTrue(page(activity).getSettings().getJavaScriptEnabled());
        // Because the request came through the proxy, requested is the absolute URI, ending in a v
        // query.
        assertTrue(requested, requested.startsWith("http://cdn.game.example/stoneage_wsyx/channelversion.json?v="));
    }
}
