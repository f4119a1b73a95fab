/*
 * Builds the screen in code, then starts every ad source. The MiAgent banner is loaded and opened
 * at once. The interstitial and video are only loaded, so the buttons can open them later. The
 * native ad is requested through AdNative, and a full-screen splash layer is added last so it sits
 * above the content. Results come back through the listener methods, which fill the native ad
 * views or hide the splash layer.
 */
package com.example.myapplication;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.ADAgents.MiAgent;
import com.prilador.sdk.AdNative;
import com.prilador.sdk.AdNativeListener;
import com.prilador.sdk.NativeAdInfo;
import com.prilador.sdk.SplashAdListener;
import com.prilador.sdk.SplashAdView;

/**
 * The app's start: the splash ad over the content, the native ad, and the MiMo agent driven as the
 * ad framework would (banner shown, interstitial and video loaded, opened by the buttons).
 */
public class MainActivity extends Activity implements SplashAdListener, AdNativeListener {
    /**
     * APP_ID goes to both AdNative.init and the SplashAdView; MIMO_APP_ID goes only to the
     * MiAgent's ad source.
     */
    static final String APP_ID = "wzdemo";
    static final String MIMO_APP_ID = "mimo-demo-app";

    final MiAgent agent = new MiAgent();
    /**
     * Each ADParam pairs an id with a code and is reused for every load, open and close call of
     * its ad type.
     */
    final ADParam banner = new ADParam(1, "mimo-banner");
    final ADParam interstitial = new ADParam(2, "mimo-interstitial");
    final ADParam video = new ADParam(3, "mimo-video");
    FrameLayout splashLayer;
    SplashAdView splash;
    TextView nativeTitle;
    TextView nativeText;
    /**
     * -1 until onAdRecieved stores a real index; the touch listener reports a click only when this
     * is 0 or more.
     */
    private int nativeIndex = -1;
    /**
     * Point of the last ACTION_DOWN on the native ad, sent together with the ACTION_UP point when
     * a click is reported.
     */
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        nativeTitle = new TextView(this);
        nativeTitle.setTextSize(20);
        nativeTitle.setTextColor(Color.BLACK);
        nativeText = new TextView(this);
        nativeText.setTextColor(Color.DKGRAY);
        LinearLayout nativeAd = new LinearLayout(this);
        nativeAd.setOrientation(LinearLayout.VERTICAL);
        nativeAd.setBackgroundColor(Color.rgb(255, 243, 205));
        nativeAd.addView(nativeTitle);
        nativeAd.addView(nativeText);
        // Returning true for every event, including DOWN, makes the view receive the rest of the
        // gesture, so the UP that reports the click reaches this listener.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = ev.getX();
                    downY = ev.getY();
                } else if (ev.getAction() == MotionEvent.ACTION_UP && nativeIndex >= 0) {
                    AdNative.getInstance().setOnClickListener(nativeIndex, downX, downY, ev.getX(), ev.getY());
                }
                return true;
            }
        });
        content.addView(nativeAd);
        content.addView(button("Interstitial", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agent.openIntersitial(interstitial);
            }
        }));
        content.addView(button("Video", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agent.openVideo(video);
            }
        }));
        content.addView(button("Close banner", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agent.closeBanner(banner);
            }
        }));
        setContentView(content);

        // The agent needs init with the activity first, then its ad source, then each load; only
        // the banner is opened here.
        agent.init(this);
        agent.loadAdSource(new ADSourceParam(MIMO_APP_ID));
        agent.loadBanner(banner);
        agent.openBanner(banner);
        agent.loadIntersitial(interstitial);
        agent.loadVideo(video);

        // init must come before loadAdNativeData; the result arrives in onAdRecieved or
        // onAdFailed.
        AdNative.getInstance().init(this, APP_ID, this);
        AdNative.getInstance().loadAdNativeData(this);

        // addContentView after setContentView places this layer above the content, covering it
        // until one of the splash callbacks hides it.
        splashLayer = new FrameLayout(this);
        addContentView(splashLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splash = new SplashAdView(this, splashLayer, APP_ID, this);
        splash.setCloseTiem(5);
        splash.setAdLogo("AD");
    }

    /**
     * Creates a plain Button with the given label and click listener, for the three ad controls
     * above.
     */
    private Button button(String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    @Override
    public void onAdRecieved(String msg, NativeAdInfo info) {
        // The index is stored before onDisplay because the same index later identifies this ad in
        // setOnClickListener.
        nativeIndex = info.getIndex();
        nativeTitle.setText(info.getTitle());
        nativeText.setText(info.getTxt());
        AdNative.getInstance().onDisplay(nativeIndex);
    }

    @Override
    public void onAdFailed(String msg) {
        // The failure message replaces the ad text; nativeIndex is left unchanged, so with no
        // earlier ad, touches still report nothing.
        nativeText.setText(msg);
    }

    @Override
    public void onSplashAdShow() {
    }

    @Override
    public void onSplashAdFailed(String msg) {
        // On failure the layer is only hidden; on dismiss the splash view is also removed first.
        splashLayer.setVisibility(View.GONE);
    }

    @Override
    public void onSplashAdDismiss() {
        splash.removeSplashAdView();
        splashLayer.setVisibility(View.GONE);
    }
}
