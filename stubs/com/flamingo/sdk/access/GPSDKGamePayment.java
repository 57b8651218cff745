/* Stand-in for the game SDK (sign-in, billing, player reports); no registry serves it. */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPSDKGamePayment {
    public String mItemName, mPaymentDes, mSerialNumber, mItemId, mReserved;
    public String mPlayerId, mPlayerNickName, mServerId, mServerName;
    public float mItemPrice, mRate;
    public int mItemCount;
    public Activity mCurrentActivity;
}
