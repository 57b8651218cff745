package com.zalnetor.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its Android host: mvn -q test -Dtest=Launch -Duin=10001
 * (the surefire default run leaves this class out; -Duin is the account the SDK stand-in signs in as).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("splash shows: " + (activity.findViewById(R.id.splash).getVisibility() == View.VISIBLE));
        // The splash lasts until 2500 ms of looper time, when the SDK init and sign-in start, so
        // only then can a page have loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        String url = shadowOf((WebView) activity.findViewById(R.id.root_web_view)).getLastLoadedUrl();
        // Null here means no page was loaded, as when -Duin is missing and sign-in fails.
        System.out.println(url == null ? "no page opened" : "game page: " + url);
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
