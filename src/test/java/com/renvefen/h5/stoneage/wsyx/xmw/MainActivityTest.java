/*
 * Plays the page's side against MainActivity. Each test starts the app through AppHarness and then
 * calls the android bridge or fires callbacks the SDK stub stored. It checks either the
 * javascript:javaCallBack URL the activity loads back or the XmwMatrix and [ShiQi] log lines.
 * Expected values follow from the stub's canned answers, such as instant sign-in and payment code
 * 1.
 */
package com.renvefen.h5.stoneage.wsyx.xmw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.xmwsdk.control.XmwMatrix;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

/** The game page, bridge calls, SDK callbacks, back key and lifecycle through MainActivity, the page's side played on the "android" bridge. */
public class MainActivityTest extends AppHarness {
    /**
     * Expected when the server reports version 99: the adult folder, with compareversion carrying
     * the served value.
     */
    static final String ADULT_PAGE = "https://cdn.game.example/stoneage_wsyx_adult/index_https_wsyx.html?os=x5_android"
            + "&pf=xmwwsyx&channelName=xmw&gameversion=100&compareversion=99&td_channelid=xmw&share=1";

    @Test
    public void versionCheckChoosesNormalOrAdultPage() throws Exception {
        ready();
        // ready has already shown that 100 gives PAGE; this second launch serves 99.
        assertEquals(ADULT_PAGE, awaitPage(launch("{\"xmw\":\"99\"}", 200).get()));
    }

    @Test
    public void versionCheckLoadsNoPageWithoutChannelOrOnError() throws Exception {
        // A body without the xmw key and a 404 both leave the view with nothing loaded.
        assertNull(awaitNoPage(launch("{\"other\":\"100\"}", 200).get()));
        assertNull(awaitNoPage(launch("{\"xmw\":\"100\"}", 404).get()));
    }

    @Test
    public void regsuccessHidesCoversOnceThenOnlyAnswersInitSuccess() throws Exception {
        MainActivity activity = ready();
        bridge(activity).regsuccess();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 1 of the content view is the cover shown at start.
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(callback("{\"func\":\"initSuccess\"}"), lastUrl(activity));
        // Loading about:blank first means the matching URL below can only come from a second
        // initSuccess answer.
        page(activity).loadUrl("about:blank");
        bridge(activity).regsuccess();
        assertEquals(callback("{\"func\":\"initSuccess\"}"), lastUrl(activity));
        // The change-user callback is registered on the first regsuccess only.
        assertEquals(1, logs("XmwMatrix").stream().filter("setChangeUserCallBack"::equals).count());
    }

    @Test
    public void loginAnswersAuthCodeOrCancel() throws Exception {
        MainActivity activity = ready();
        bridge(activity).login();
        // The stub signs in at once with a random authorization_code, which reaches the page as
        // auth_code.
        assertTrue(lastUrl(activity), lastUrl(activity).matches(
                "javascript:javaCallBack\\(\\{\"func\":\"loginSuccess\",\"auth_code\":\"[^\"]+\"\\}\\)"));
        // Codes 99 and 1 both answer loginCannel.
        activity.loginCallback.onFinished(99, "");
        assertEquals(callback("{\"func\":\"loginCannel\"}"), lastUrl(activity));
        page(activity).loadUrl("about:blank");
        activity.loginCallback.onFinished(1, "");
        assertEquals(callback("{\"func\":\"loginCannel\"}"), lastUrl(activity));
        page(activity).loadUrl("about:blank");
        // Code 0 whose data has no authorization_code sends nothing, so about:blank stays last.
        activity.loginCallback.onFinished(0, "{}");
        assertEquals("about:blank", lastUrl(activity));
    }

    @Test
    public void loginoutAnswersChangeUser() throws Exception {
        MainActivity activity = ready();
        bridge(activity).loginout();
        assertTrue(logs("XmwMatrix").contains("logoutXMW"));
        assertEquals(callback("{\"func\":\"changeUserSuccess\"}"), lastUrl(activity));
    }

    @Test
    public void chargeInfoPaysAndPayOnlyKeepsOrder() throws Exception {
        MainActivity activity = ready();
        // pay alone starts no payment, so no code: line is logged yet.
        bridge(activity).pay("{\"app_order_id\":\"O1\",\"amount\":\"6\"}");
        assertTrue(logs("[ShiQi]").stream().noneMatch(m -> m.startsWith("code:")));
        bridge(activity).chargeInfo("{\"serial\":\"s\",\"amount\":\"6\",\"app_subject\":\"gems\",\"app_description\":\"d\","
                + "\"app_ext1\":\"e1\",\"app_ext2\":\"e2\",\"app_order_id\":\"O2\",\"app_user_id\":\"u\",\"notify_url\":\"n\"}");
        // Drains the main looper so the payment result has been logged before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Code 1 is the stub's unpaid answer; the order id is O2 from chargeInfo's JSON, and
        // serial lands in purchase_serial.
        assertTrue(logs("[ShiQi]").contains("code:1 data:unpaid PayInfo{app_order_id=O2, amount=6, purchase_serial=s,"
                + " app_subject=gems, app_description=d, app_ext1=e1, app_ext2=e2, app_user_id=u, notify_url=n}"));
    }

    @Test
    public void upRoleUpdatesOrSetsRole() throws Exception {
        MainActivity activity = ready();
        String role = "\"roleId\":\"r\",\"serverId\":\"1\",\"serverName\":\"s1\",\"roleName\":\"n\",\"roleLevel\":\"9\","
                + "\"vip\":\"2\",\"gold\":\"3\",\"diamond\":\"4\"";
        // profession= shows an empty string was set; an unset field would print null.
        String info = "GameRoleInfo{accountid=r, serverid=1, servername=s1, rolename=n, rolelv=9, rolevip=2, gold=3,"
                + " diamond=4, profession=}";
        bridge(activity).upRole("{" + role + ",\"type\":\"upLevel\"}");
        bridge(activity).upRole("{" + role + ",\"type\":\"enterServer\"}");
        bridge(activity).upRole("not json");
        List<String> sdk = logs("XmwMatrix");
        // upLevel maps to upDataRole and enterServer to setGameRole; the bad JSON adds no line, so
        // these two stay last.
        assertEquals(List.of("upDataRole " + info, "setGameRole " + info), sdk.subList(sdk.size() - 2, sdk.size()));
    }

    @Test
    public void shareMessageSharesToQqOrWechatOnly() throws Exception {
        MainActivity activity = ready();
        bridge(activity).shareMessage("{\"type\":\"qq\",\"url\":\"u\",\"base64Image\":\"img\"}");
        bridge(activity).shareMessage("{\"type\":\"wx\",\"url\":\"u\",\"base64Image\":\"img\"}");
        bridge(activity).shareMessage("{\"type\":\"weibo\",\"url\":\"u\",\"base64Image\":\"img\"}");
        List<String> sdk = logs("XmwMatrix");
        // qq shares as type 55 and wx as 56; weibo is not passed on.
        assertEquals(List.of("xmwShareImage 55 u img", "xmwShareImage 56 u img"), sdk.subList(sdk.size() - 2, sdk.size()));
    }

    @Test
    public void sdkCallbacksReachPage() throws Exception {
        MainActivity activity = ready();
        // regsuccess comes first because it registers the change-user callback; the ID-verify one
        // is set at start.
        bridge(activity).regsuccess();
        XmwMatrix.getInstance().changeUserCallBack.onFinished(0, "");
        assertEquals(callback("{\"func\":\"changeUserSuccess\"}"), lastUrl(activity));
        XmwMatrix.getInstance().idVerifyCallBack.onFinished(18, "");
        // The code passed to the callback, 18 here, arrives as age.
        assertEquals(callback("{\"func\":\"IDVerifySuccess\",\"age\":18}"), lastUrl(activity));
    }

    @Test
    public void backKeyFinishesBeforeRegsuccessAndExitsAfter() throws Exception {
        MainActivity activity = ready();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A repeated press, repeat count 1, is not handled.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Before regsuccess the activity finishes only after a delay of at most 300 ms, and the
        // process is left running.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        activity = ready();
        bridge(activity).regsuccess();
        // After regsuccess, back goes through exitXMW, and the stub's confirmation ends in the
        // process being killed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("XmwMatrix").contains("exitXMW"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void lifecycleIsHandedToSdk() throws Exception {
        // Uses launch rather than ready, as no page is needed; onResume was logged during setup,
        // before the six calls compared below.
        ActivityController<MainActivity> controller = launch("{\"xmw\":\"100\"}", 200);
        MainActivity activity = controller.get();
        Intent intent = new Intent("open");
        controller.newIntent(intent);
        activity.onActivityResult(1, 2, intent);
        activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
        controller.pause().stop().destroy();
        List<String> sdk = logs("XmwMatrix");
        assertEquals(List.of("onNewIntent " + intent, "onActivityResult 1 2 " + intent,
                "onRequestPermissionsResult 3 [p] [0]", "onPause", "onStop", "onDestroy"), sdk.subList(sdk.size() - 6, sdk.size()));
        assertTrue(sdk.contains("onResume"));
    }

    @Test
    public void sendToNativeAndLoadCompleteDoNothing() throws Exception {
        MainActivity activity = ready();
        int before = logs("XmwMatrix").size();
        bridge(activity).sendToNative();
        bridge(activity).loadComplete();
        // Neither call loads a URL or reaches the SDK.
        assertEquals(PAGE, lastUrl(activity));
        assertEquals(before, logs("XmwMatrix").size());
    }
}
