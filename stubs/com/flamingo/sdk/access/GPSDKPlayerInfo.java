/* Stand-in for the game SDK (sign-in, billing, player reports); no registry serves it. */
package com.flamingo.sdk.access;

public class GPSDKPlayerInfo {
    public int mType;
    public String mGameLevel, mPlayerId, mPlayerNickName, mServerId, mServerName, mGameVipLevel, mPartyName;
    public float mBalance;
}
