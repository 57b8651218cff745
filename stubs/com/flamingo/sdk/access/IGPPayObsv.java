/* Stand-in for the game SDK (sign-in, billing, player reports); no registry serves it. */
package com.flamingo.sdk.access;

public interface IGPPayObsv {
    void onPayFinish(GPPayResult result);
}
