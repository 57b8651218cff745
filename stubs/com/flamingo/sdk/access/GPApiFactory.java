/* Stand-in for the game SDK (sign-in, billing, player reports); no registry serves it. */
package com.flamingo.sdk.access;

import android.app.Activity;

public class GPApiFactory {
    public static void getGPApiForMarshmellow(Activity activity, Callback callback) {
        callback.onCallBack(new GPApi());
    }
}
