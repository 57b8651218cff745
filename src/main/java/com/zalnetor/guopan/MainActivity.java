/*
 * Hosts an HTML5 game in a WebView and connects it to a payment and account SDK reached through
 * IGPApi. onCreate shows a splash image for 2500 ms and then obtains the API object. The API's
 * init callback starts login, and a successful login loads the game page with the user's uin and
 * exposes a JavaScript bridge named "android". The page's pay and upload calls become SDK purchase
 * and player-info requests, whose results come back through the observer fields and are written
 * with writeLog or shown as toasts. The back key routes to the SDK exit flow, which can send the
 * app home and end the process.
 */
package com.zalnetor.guopan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flamingo.sdk.access.Callback;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPExitResult;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPSDKPlayerInfo;
import com.flamingo.sdk.access.GPUploadPlayerInfoResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPApi;
import com.flamingo.sdk.access.IGPExitObsv;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPSDKInnerEventObserver;
import com.flamingo.sdk.access.IGPUploadPlayerInfoObsv;
import com.flamingo.sdk.access.IGPUserObsv;

public class MainActivity extends AppCompatActivity {
    /**
     * Cap on the entries kept in mLogStr; see writeLog for how the trim settles on 31 entries.
     */
    private static final int MAX_LOG_COUNT = 30;
    String TAG = "MainActivity";
    private Activity mainActivity = this;
    private WebView webView;
    private String APP_ID = "YOUR_APP_ID";
    private String APP_KEY = "YOUR_APP_KEY";
    private boolean islogined = false;
    private String gameURL ="https://h5.game.example/index.php/enter/play/guopanan/1645";
    /**
     * Stays null until the splash delay in onCreate ends and the factory callback assigns it;
     * dispatchKeyEvent checks for that null, while the observers assume it is set.
     */
    private IGPApi mIGPApi;
    /**
     * Set to true only by the init observer when initialization returns code 0.
     */
    private boolean mIsInitSuc = false;
    private ImageView splashView;
    /**
     * Receives login results, both from the first login after init and from a re-login after an
     * SDK logout. Code 0 builds the game WebView, code 1 only logs, and any other code is ignored.
     */
    private IGPUserObsv mUserObsv = new IGPUserObsv() {
        @Override
        public void onFinish(GPUserResult result) {
            switch (result.mErrCode) {
                case 1:
                    writeLog("登录回调:登录失败");
                    break;
                case 0:
                    // Each successful login repeats this setup on the same layout WebView and
                    // reloads the page, so a re-login after logout restarts the game with the
                    // current uin.
                    webView = (WebView) findViewById(R.id.root_web_view);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDisplayZoomControls(true); //显示缩放
                    webSettings.setDefaultTextEncodingName("UTF-8"); //设置写入正文编码
                    webSettings.setEnableSmoothTransition(true); //开启页面切换平滑过渡
                    webSettings.setGeolocationEnabled(true); //开启地理位置定位
                    webSettings.setLoadsImagesAutomatically(true); //加载图像资源
                    webSettings.setLoadWithOverviewMode(true); //支持页面缩放到适合屏幕大小，默认值为false
                    webSettings.setNeedInitialFocus(true); //页面初始的时候获取焦点
                    webSettings.setSupportMultipleWindows(true); //支持多窗口
                    webSettings.setSupportZoom(true); //支持缩放
                    webSettings.setUseWideViewPort(true); //支持双击缩放
                    webSettings.setBuiltInZoomControls(true); //启用内置缩放装置
                    // The uin is appended as the only query parameter; for example, a uin of 12345
                    // gives gameURL followed by ?user_id=12345, which works because gameURL has no
                    // query string of its own.
                    webView.loadUrl(gameURL+"?user_id="+mIGPApi.getLoginUin());
                    // Page script reaches the methods below as window.android.pay(...) and
                    // window.android.upload(...). Only methods marked @JavascriptInterface are
                    // exposed, and the WebView runs them off the UI thread.
                    webView.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void pay(String type, String money, String cpOrderNo, String itemId, String roleId, String roleName, String area) {
                            // Builds a single-item order from the page's strings. The item name
                            // doubles as the description, the order number fills both the serial
                            // number and the reserved field, and the area fills both server id and
                            // name. Float.valueOf throws if money is not a parsable number, which
                            // stops the purchase before buy is called.
                            final GPSDKGamePayment payment = new GPSDKGamePayment();
                            payment.mItemName = type;
                            payment.mPaymentDes = type;
                            payment.mItemPrice = Float.valueOf(money);
                            payment.mItemCount = 1;
                            payment.mCurrentActivity = MainActivity.this;
                            payment.mSerialNumber = cpOrderNo;
                            payment.mItemId = itemId;
                            payment.mReserved = cpOrderNo;
                            payment.mPlayerId = roleId;
                            payment.mPlayerNickName = roleName;
                            payment.mServerId = area;
                            payment.mServerName = area;
                            payment.mRate = 10.0F;
                            Log.e(TAG, payment.mReserved);
                            // The outcome arrives later through mPayObsv, which forwards non-null
                            // results to showPayResult.
                            mIGPApi.buy(payment, mPayObsv);
                        }

                        @JavascriptInterface
                        public void upload(final String type,String area_level,String uid,String nickname,String area) {

                            // Forwards a role event from the page as a player-info report; type
                            // picks the report kind and the other strings fill the level, player
                            // and server fields.
                            GPSDKPlayerInfo playerInfo = new GPSDKPlayerInfo();

                            // map the event name from the page to an index
                            int typeIndex;
                            // Only "create", "enter", "levelup" and "exit" are recognized. Any
                            // other type gives -1, which matches no case in the next switch and
                            // keeps 100.
                            switch(type){
                                case "create":
                                    typeIndex = 1;
                                    break;
                                case "enter":
                                    typeIndex = 0;
                                    break;
                                case "levelup":
                                    typeIndex = 2;
                                    break;
                                case "exit":
                                    typeIndex = 3;
                                    break;
                                default:
                                    typeIndex = -1;
                                    break;
                            }
                            // Resulting mapping: "create" to 102, "levelup" to 101, "exit" to 103,
                            // and both "enter" and any unknown type to 100.
                            playerInfo.mType = 100;
                            switch(typeIndex){
                                case 1:
                                    playerInfo.mType = 102;
                                    break;
                                case 0:
                                    playerInfo.mType = 100;
                                    break;

                                case 2:
                                    playerInfo.mType = 101;
                                    break;
                                case 3:
                                    playerInfo.mType = 103;
                                    break;
                            }
                            playerInfo.mGameLevel = area_level;
                            playerInfo.mPlayerId = uid;
                            playerInfo.mPlayerNickName = nickname;
                            playerInfo.mServerId = area;
                            playerInfo.mServerName = area;
                            // The page does not supply balance, VIP level or party name, so these
                            // are sent as fixed values.
                            playerInfo.mBalance = 0.0F;
                            playerInfo.mGameVipLevel = "0";
                            playerInfo.mPartyName = "";
                            writeLog("上报的信息为:" + playerInfo.mGameLevel + ";" + playerInfo.mPlayerId + ";" + playerInfo.mPlayerNickName + ";" + playerInfo.mServerId + ";" + playerInfo.mServerName);
                            // The result comes back through mGPUploadPlayerInfoObsv.
                            mIGPApi.uploadPlayerInfo(playerInfo, mGPUploadPlayerInfoObsv);
                        }
                    }, "android");
                    writeLog("登录回调:登录成功");
                    writeLog("可通过getLoginUin获取用户唯一uid");
                    writeLog("可通过getLoginToken获取用户的令牌");
                    break;
            }
        }
    };

    View mGoToLogin;

    TextView mTvLog;
    private int mLogCount = 0;
    private String mLogStr = "";
    /**
     * Receives the result of initSdk. Only code 0 proceeds, marking the SDK ready and starting
     * login. Codes 1 to 3 log a reason and start no login here, and other codes are ignored.
     */
    private IGPSDKInitObsv mInitObsv = new IGPSDKInitObsv() {
        @Override
        public void onInitFinish(GPSDKInitResult result) {

            Log.i(
                    TAG, "GPSDKInitResult mInitErrCode: " + result.mInitErrCode
            );
            switch (result.mInitErrCode) {
                case 1:
                    writeLog("初始化回调:初始化网络错误");
                    break;
                case 2:
                    writeLog("初始化回调:初始化配置错误");
                    break;
                case 3:
                    writeLog("初始化回调:游戏需要更新");
                    break;
                case 0:
                    Log.d(TAG, "onInitFinish: ");
                    writeLog("初始化回调:初始化成功");
                    mIsInitSuc = true;
                    mIGPApi.login(getApplication(), mUserObsv);
                    break;
            }
        }
    };

    /**
     * Upload results are handled on the UI thread via runOnUiThread; code 0 logs success and any
     * other code logs failure.
     */
    private IGPUploadPlayerInfoObsv mGPUploadPlayerInfoObsv = new IGPUploadPlayerInfoObsv() {
        @Override
        public void onUploadFinish(final GPUploadPlayerInfoResult gpUploadPlayerInfoResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gpUploadPlayerInfoResult.mResultCode == 0) {
                        writeLog("上报数据回调:成功");
                    } else {
                        writeLog("上报数据回调:失败");
                    }
                }
            });
        }
    };

    /**
     * Handles the result of the exit request made from the back key. Codes 6 and 7 only log and
     * leave the app running. Code 1 sends the user to the home screen and then ends the process
     * with System.exit(0). Other codes are ignored.
     */
    private IGPExitObsv mExitObsv = new IGPExitObsv() {
        @Override
        public void onExitFinish(GPExitResult result) {
            switch (result.mResultCode) {
                case 6:
                    writeLog("退出回调:调用退出弹框失败");
                    break;
                case 7:
                    writeLog("退出回调:调用关闭退出弹框");
                    break;
                case 1:
                    writeLog("退出回调:调用退出游戏，请执行退出逻辑");

                    MainActivity.this.showToast("GPSDKExitResultCodeExitGame");

                    //移动到后台
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    System.exit(0);
                    break;
            }
        }
    };

    /**
     * A null result is dropped with no log or toast.
     */
    private IGPPayObsv mPayObsv = new IGPPayObsv() {
        @Override
        public void onPayFinish(GPPayResult result) {
            if (result == null) {
                return;
            }
            showPayResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(TAG, "onCreate: ");
        splashView = (ImageView)findViewById(R.id.splash);
        splashView.setVisibility(View.VISIBLE);
        // The Handler is created on the main thread, so the delayed runnable runs there after 2500
        // ms. It hides the splash and only then fetches the SDK API.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              splashView.setVisibility(View.GONE);
                              GPApiFactory.getGPApiForMarshmellow(mainActivity, new Callback() {
                                  @Override
                                  public void onCallBack(IGPApi api) {
                                      // The field must be assigned before initSdk, because the
                                      // init observer calls mIGPApi.login when initialization
                                      // succeeds.
                                      mIGPApi = api;
                                      mIGPApi.initSdk(MainActivity.this, APP_ID, APP_KEY, mInitObsv);
                                      mIGPApi.setLogOpen(false);
                                      mIGPApi.onCreate(MainActivity.this);
                                      // An SDK-side logout triggers a fresh login with the same
                                      // observer, so a successful re-login rebuilds the WebView
                                      // for the new account.
                                      mIGPApi.setSDKInnerEventObserver(new IGPSDKInnerEventObserver() {
                                          @Override
                                          public void onSdkLogout() {
                                              writeLog("sdk登出回调:登录成功");
                                              mIGPApi.login(getApplication(), mUserObsv);
                                          }
                                          @Override
                                          public void onSdkSwitchAccount() {

                                          }
                                      });
                                  }
                              });
                          }
                      }
                ,2500);
    }
    /**
     * The lifecycle overrides below only log their calls (onPause not even that) and add no SDK
     * handling.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG   , "onStart: " );
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }
    @Override
    protected void  onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " );
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: " );
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back presses are consumed on ACTION_DOWN and turned into the SDK exit flow. During the
        // splash delay, while mIGPApi is still null, pressing back does nothing. The matching
        // ACTION_UP and all other keys go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // the SDK is only available after the splash delay
                if (mIGPApi != null) {
                    mIGPApi.exit(mExitObsv);
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Instance shorthand for a short toast on this activity, used by the exit observer.
     */
    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Prepends the newest entry, so mLogStr reads newest first and ends in a newline after every
     * call. It is synchronized because it is called from JavaScript bridge calls and SDK callbacks
     * as well as the UI thread. Trace: the 31st call pushes the count past 30, and lastIndexOf
     * finds the trailing newline, so only that newline is cut. From the 32nd call on, the last
     * newline precedes the oldest entry, which is removed, so 31 entries remain.
     */
    private synchronized void writeLog(String content) {
        mLogStr = content + "\n" + mLogStr;
        mLogCount++;
        if (mLogCount > MAX_LOG_COUNT) {
            int index = mLogStr.lastIndexOf("\n");
            mLogStr = mLogStr.substring(0, index);
        }
    }

    /**
     * Turns each known payment result code into a log entry and a short toast with the matching
     * message. Any unlisted code shows result.toString() prefixed with "fail".
     */
    void showPayResult(GPPayResult result) {
        switch (result.mErrCode) {
            case 0:
                writeLog("支付回调:购买成功");
                show(this, "succ");
                break;
            case 4:
                writeLog("支付回调:用户取消");
                show(this, "用户取消");
                break;
            case -1:
                writeLog("支付回调:无登陆");
                show(this, "无登陆");
                break;
            case -2:
                writeLog("支付回调:参数错误");
                show(this, "参数错误");
                break;
            case 1:
                writeLog("支付回调:用户被限制");
                show(this, "用户被限制");
                break;
            case 2:
                writeLog("支付回调:余额不足");
                show(this, "余额不足");
                break;
            case 9:
                writeLog("支付回调:登录态失效");
                show(this, "登录态失效");
                break;
            case 3:
                writeLog("支付回调:该订单已经完成");
                show(this, "该订单已经完成");
                break;
            case 6:
                writeLog("支付回调:后台正在轮循购买");
                show(this, "后台正在轮循购买");
                break;
            case 5:
                writeLog("支付回调:服务器错误");
                show(this, "服务器错误");
                break;
            case 8:
                writeLog("支付回调:后台购买超时");
                show(this, "后台购买超时");
                break;
            case 7:
                writeLog("支付回调:后台购买成功");
                show(this, "后台购买成功");
                break;
            case 1000:
                writeLog("支付回调:其他错误");
                show(this, "其他错误");
                break;
            default:
                writeLog("支付回调:未知错误 " + result.toString());
                show(this, "fail " + result.toString());
                break;
        }
    }


    /**
     * Static helper, so callers need only a Context; it shows the text as a short toast and
     * returns at once.
     */
    public static void show(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();

    }


}
