/*
 * Shared base for the Robolectric tests of MainActivity. Once per class, a local HTTP server
 * answers the channel version file with the body and status the current test chose, and plain-http
 * traffic is routed to it. Tests start the app with launch or ready. They read results through
 * helpers that reach the android WebView behind the X5 view, drain the main looper, and poll with
 * sleeps, since the page may load after setup returns.
 */
package com.renvefen.h5.stoneage.wsyx.xmw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

/** Starts MainActivity as Android would; the version file comes from a local server behind http.proxyHost. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final String PAGE = "https://cdn.game.example/stoneage_wsyx/index_https_wsyx.html?os=x5_android&pf=xmwwsyx"
            + "&channelName=xmw&gameversion=100&compareversion=100&td_channelid=xmw&share=1";
    static HttpServer server;
    /**
     * Volatile because the server's handler uses these on its own thread while tests set and read
     * them on the test thread.
     */
    static volatile String versionJson;
    static volatile int status;
    static volatile String requested;

    @BeforeClass
    public static void serveVersionFile() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stoneage_wsyx/channelversion.json", ex -> {
            requested = ex.getRequestURI().toString();
            byte[] body = versionJson.getBytes("UTF-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // These properties apply only to http URLs, so an https request would not reach this
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Body and status are set before building because setup runs the lifecycle that starts the
     * version request; requested is cleared so awaitNoPage waits for this launch's request.
     */
    static ActivityController<MainActivity> launch(String json, int code) {
        versionJson = json;
        status = code;
        requested = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The app started and showing the normal game page, as the tests of the page's calls need it. */
    static MainActivity ready() throws InterruptedException {
        MainActivity activity = launch("{\"xmw\":\"100\"}", 200).get();
        assertEquals(PAGE, awaitPage(activity));
        return activity;
    }

    static WebView page(MainActivity activity) {
        return (WebView) activity.mWebView.getView();
    }

    static MainActivity.MJavascriptInterface bridge(MainActivity activity) {
        return (MainActivity.MJavascriptInterface) shadowOf(page(activity)).getJavascriptInterface("android");
    }

    static String lastUrl(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    /**
     * Tries up to 100 times at 50 ms, about five seconds, then returns what was last loaded, or
     * null.
     */
    static String awaitPage(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && lastUrl(activity) == null; i++) {
            Thread.sleep(50);
        }
        return lastUrl(activity);
    }

    /**
     * Waits until the server has been asked, then 300 ms more so a page that would follow the
     * response can load; null means none did.
     */
    static String awaitNoPage(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100 && requested == null; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return lastUrl(activity);
    }

    static String callback(String json) {
        // For example {"func":"initSuccess"} becomes
        // javascript:javaCallBack({"func":"initSuccess"}).
        return "javascript:javaCallBack(" + json + ")";
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
