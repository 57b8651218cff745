package com.zalnetor.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.flamingo.sdk.access.GPApi;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.IGPPayObsv;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected game URL before the uin is appended; signing in as 10001 should load PAGE +
     * "10001".
     */
    private static final String PAGE = "https://h5.game.example/index.php/enter/play/guopanan/1645?user_id=";
    private MainActivity activity;

    @Before
    public void signInAs() {
        System.setProperty("uin", "10001");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // Without this, the uin would carry over into the next test.
        System.clearProperty("uin");
    }

    /**
     * idle(0) runs only tasks that are already due; larger values also run tasks posted with a
     * delay up to that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private GPApi api() {
        // Fields are looked up by name at run time, so renaming them in MainActivity breaks the
        // tests only when they run, not when they compile.
        return ReflectionHelpers.getField(activity, "mIGPApi");
    }

    private String log() {
        return ReflectionHelpers.getField(activity, "mLogStr");
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.root_web_view));
    }

    private String loadedUrl() {
        return web().getLastLoadedUrl();
    }

    /**
     * Returns whether the activity consumed the key.
     */
    private boolean back() {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Calls a method of the page's "android" object, as the page's JavaScript does. */
    private void page(String name, String... args) throws Exception {
        Object android = web().getJavascriptInterface("android");
        // Every public method with a matching name is tried, so overloads of "pay" or "upload"
        // would each be invoked.
        for (Method m : android.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // The args array is spread into separate String parameters, so its length must
                // match the method's parameter count or invoke throws.
                m.invoke(android, (Object[]) args);
            }
        }
        // Delivers the SDK answers that the call posted, so the assertions see toasts and log
        // lines.
        idle(0);
    }

    @Test
    public void launchShowsSplashThenInitsSdkAndIgnoresBackBefore() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View splash = activity.findViewById(R.id.splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertTrue(back());
        idle(2400);
        // The splash ends between 2400 and 2500 ms, and the API object is still null before then,
        // so the SDK is fetched only after the delay.
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNull(api());
        idle(100);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(log().contains("初始化回调:初始化成功"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signInLoadsGamePageWithUinAndAndroidObject() {
        // A single 2500 ms idle also covers the init and login answers, because they are posted
        // with no delay.
        idle(2500);
        assertEquals(PAGE + "10001", loadedUrl());
        assertNotNull(web().getJavascriptInterface("android"));
        assertTrue(log().contains("登录回调:登录成功"));
    }

    @Test
    public void failedLoginOrInitOpensNoPage() {
        // Clearing the property after setup still makes login fail, because login reads it only
        // after the splash delay.
        System.clearProperty("uin");
        idle(2500);
        assertTrue(log().contains("登录回调:登录失败"));
        assertNull(loadedUrl());

        signInAs();
        ReflectionHelpers.setField(activity, "APP_KEY", "");
        idle(2500);
        assertTrue(log().contains("初始化回调:初始化配置错误"));
        assertNull(loadedUrl());
        assertFalse(log().contains("登录回调"));
    }

    @Test
    public void payFromPageHandsPaymentToSdkAndToastsUnpaid() throws Exception {
        idle(2500);
        // Arguments are, in order: item name, price, order id, item id, role id, nickname and
        // server. The assertions show the name used as the description, the order id used as the
        // reserved field, and the server used as the server name.
        page("pay", "gem", "6.5", "order-1", "item-9", "role-1", "Ann", "s2");
        GPSDKGamePayment p = api().lastPayment;
        assertEquals("gem", p.mItemName);
        assertEquals("gem", p.mPaymentDes);
        assertEquals(6.5f, p.mItemPrice, 0f);
        assertEquals(1, p.mItemCount);
        assertEquals(10.0f, p.mRate, 0f);
        assertEquals("order-1", p.mSerialNumber);
        assertEquals("order-1", p.mReserved);
        assertEquals("item-9", p.mItemId);
        assertEquals("role-1", p.mPlayerId);
        assertEquals("Ann", p.mPlayerNickName);
        assertEquals("s2", p.mServerId);
        assertEquals("s2", p.mServerName);
        assertSame(activity, p.mCurrentActivity);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(log().contains("支付回调:余额不足"));
    }

    @Test
    public void payResultCodesToastTheirTextAndNullIsDropped() throws Exception {
        idle(2500);
        // buy reads payCode when it is called, so it must be set before page().
        api().payCode = 0;
        page("pay", "gem", "1", "o", "i", "r", "n", "a");
        assertEquals("succ", ShadowToast.getTextOfLatestToast());
        api().payCode = 42;
        page("pay", "gem", "1", "o", "i", "r", "n", "a");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("fail "));
        ShadowToast.reset();
        ((IGPPayObsv) ReflectionHelpers.getField(activity, "mPayObsv")).onPayFinish(null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadMapsEachEventToItsTypeCode() throws Exception {
        idle(2500);
        String[] names = {"create", "enter", "levelup", "exit", "other"};
        // An unknown event such as "other" gets the same code as "enter", which is 100.
        int[] codes = {102, 100, 101, 103, 100};
        for (int i = 0; i < names.length; i++) {
            page("upload", names[i], "7", "uid-1", "Ann", "s2");
            assertEquals(names[i], codes[i], api().lastPlayerInfo.mType);
        }
        assertEquals("7", api().lastPlayerInfo.mGameLevel);
        assertEquals("uid-1", api().lastPlayerInfo.mPlayerId);
        // startsWith relies on the newest entry being at the front of the log.
        assertTrue(log().startsWith("上报数据回调:成功"));
        page("upload", "enter", "7", "", "Ann", "s2");
        assertTrue(log().startsWith("上报数据回调:失败"));
    }

    @Test
    public void backOpensExitDialogAndCancelLogsClosed() {
        idle(2500);
        assertTrue(back());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(log().startsWith("退出回调:调用关闭退出弹框"));

        activity.finish();
        back();
        idle(0);
        assertTrue(log().startsWith("退出回调:调用退出弹框失败"));
    }

    @Test
    public void sdkLogoutSignsInAgainAndReloadsPage() {
        idle(2500);
        // The new uin is set before the logout event so that the sign-in which follows picks it
        // up.
        System.setProperty("uin", "20002");
        // Calls the observer the activity registered, to simulate a logout coming from the SDK.
        api().innerEventObserver.onSdkLogout();
        idle(0);
        assertEquals(PAGE + "20002", loadedUrl());
        assertTrue(log().contains("sdk登出回调"));
    }
}
