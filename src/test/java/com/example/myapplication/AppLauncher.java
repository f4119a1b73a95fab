/*
 * Robolectric run of MainActivity with native graphics against AdServer. It lets the ad traffic
 * play out, then dumps the window twice: once while the splash is up and once five looper-seconds
 * later. Each dump prints the visible view tree and saves a PNG under target/. Time moves through
 * pass, which sleeps in real time so the HttpUtil worker can answer, and idles the main looper so
 * posted callbacks and timers fire.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.prilador.sdk.SplashAdView;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on Robolectric against the stand-in ad server, prints what the screen shows and
 * writes it to target/screen-*.png. Run by name: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Sends android.util.Log output, including SDKLog lines, to the console.
        ShadowLog.stream = System.out;
        AdServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pass(3000);
        // The splash web view is not public, so it is read by reflection from the activity's
        // SplashAdView.
        Field page = SplashAdView.class.getDeclaredField("frontWebView");
        page.setAccessible(true);
        WebView splash = (WebView) page.get(activity.splash);
        // This is null when no ad page was created, for instance when the splash request failed,
        // and then the finish call is skipped.
        if (splash != null) {
            // the renderer's part: the splash page has loaded
            shadowOf(splash).getWebViewClient().onPageFinished(splash, "");
        }
        pass(1000);
        show(activity, "splash");
        pass(5000);
        show(activity, "app");
    }

    /** Lets time pass on the main looper while the background requests run. */
    public static void pass(long ms) throws InterruptedException {
        // Each step sleeps 20 ms of real time and advances the looper by 50 ms, so pass(3000) runs
        // 60 steps in about 1.2 s of wall time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static void show(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("==== screen: " + name);
        // The bitmap takes the decor view's laid-out size, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        print(root, "", canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== written: target/screen-" + name + ".png");
    }

    /** Prints the shown views; a web view's page is drawn as its text on its colour. */
    static void print(View v, String indent, Canvas canvas) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + v.getClass().getSimpleName();
        if (v instanceof TextView) {
            line += " \"" + ((TextView) v).getText() + "\"";
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
            // Tags become spaces and runs of whitespace collapse, so "<p>Hi</p><b>there</b>"
            // prints as "Hi there".
            String text = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            Matcher colour = Pattern.compile("background:(#[0-9a-fA-F]{6})").matcher(html);
            line += " page: \"" + text + "\"";
            // the page fills its parent; Robolectric's web view measures 0 x 0
            Rect r = new Rect();
            ((View) v.getParent()).getGlobalVisibleRect(r);
            Paint paint = new Paint();
            // The first background:#rrggbb in the HTML gives the fill colour, and a page without
            // one is drawn grey.
            paint.setColor(colour.find() ? Color.parseColor(colour.group(1)) : Color.GRAY);
            canvas.drawRect(r, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40);
            // The text starts 40 px right of and 120 px below the parent's top-left corner, in
            // white at size 40.
            canvas.drawText(text, r.left + 40, r.top + 120, paint);
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ", canvas);
            }
        }
    }
}
