/*
 * Stand-in for the game SDK (sign-in, billing, player reports); no registry serves it.
 * Every answer reaches its observer on the main thread. The account it signs in as is the
 * system property "uin"; buy answers unpaid (2) unless a test sets payCode.
 */
package com.flamingo.sdk.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class GPApi implements IGPApi {
    public int payCode = 2;
    public GPSDKGamePayment lastPayment;
    public GPSDKPlayerInfo lastPlayerInfo;
    public IGPSDKInnerEventObserver innerEventObserver;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mLogOpen;
    private Activity mActivity;
    private String mUin;

    @Override
    public void initSdk(Activity activity, String appId, String appKey, IGPSDKInitObsv obsv) {
        GPSDKInitResult result = new GPSDKInitResult();
        result.mInitErrCode = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 2 : 0;
        answer("init " + result.mInitErrCode, () -> obsv.onInitFinish(result));
    }

    @Override
    public void setLogOpen(boolean open) {
        mLogOpen = open;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        innerEventObserver = observer;
    }

    @Override
    public void login(Context context, IGPUserObsv obsv) {
        String uin = System.getProperty("uin");
        mUin = TextUtils.isEmpty(uin) ? null : uin;
        GPUserResult result = new GPUserResult();
        result.mErrCode = mUin == null ? 1 : 0;
        answer("login " + result.mErrCode, () -> obsv.onFinish(result));
    }

    @Override
    public String getLoginUin() {
        return mUin;
    }

    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv obsv) {
        lastPayment = payment;
        GPPayResult result = new GPPayResult();
        result.mErrCode = payCode;
        answer("pay " + payCode, () -> obsv.onPayFinish(result));
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
        lastPlayerInfo = playerInfo;
        GPUploadPlayerInfoResult result = new GPUploadPlayerInfoResult();
        result.mResultCode = TextUtils.isEmpty(playerInfo.mPlayerId) ? 1 : 0;
        answer("upload " + result.mResultCode, () -> obsv.onUploadFinish(result));
    }

    @Override
    public void exit(IGPExitObsv obsv) {
        if (mActivity == null || mActivity.isFinishing()) {
            exitAnswer(obsv, 6);
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> exitAnswer(obsv, 1))
                .setNegativeButton("Cancel", (dialog, which) -> exitAnswer(obsv, 7))
                .show();
    }

    private void exitAnswer(IGPExitObsv obsv, int code) {
        GPExitResult result = new GPExitResult();
        result.mResultCode = code;
        answer("exit " + code, () -> obsv.onExitFinish(result));
    }

    private void answer(String what, Runnable deliver) {
        if (mLogOpen) {
            Log.d("GPApi", what);
        }
        mMain.post(deliver);
    }
}
