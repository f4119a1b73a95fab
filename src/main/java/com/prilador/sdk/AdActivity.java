/*
 * Builds its layout in code: a JavaScript-enabled WZWebView filling a FrameLayout, with a square
 * close button in the top right, then loads the "url" extra. A download started by the page
 * becomes an AdEntity whose lpg is the download link. It is saved with Utils.insertDownloadRecord,
 * and the returned id is sent with the "dtimes" extra to DownloadService.
 */
package com.prilador.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 落地页: 在网页中打开 "url", 右上角关闭按钮; 网页发起的下载交给 DownloadService
 */
public class AdActivity extends Activity implements DownloadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        WZWebView webView = new WZWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(this);
        root.addView(webView);

        TextView close = new TextView(this);
        close.setText("X");
        close.setGravity(Gravity.CENTER);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        // CLOSE_BUTTON is in dp; multiplying by density gives pixels, e.g. 28 dp at density 2.0 is
        // 56 px.
        int size = (int) (Constants.CLOSE_BUTTON * getResources().getDisplayMetrics().density);
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
        // The page loads only after the client, download listener and layout are set, so the first
        // load is already covered.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        AdEntity ad = new AdEntity();
        ad.lpg = url;
        // downsucc comes from JavaScriptInterface.click; it replaces the entity's empty list only
        // when the extra is present.
        ArrayList<String> downsucc = (ArrayList<String>) getIntent().getSerializableExtra("downsucc");
        if (downsucc != null) {
            ad.downsucc = downsucc;
        }
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("action", "b");
        // Only the record id travels to the service, which reads the url and downsucc back from
        // the stored record.
        intent.putExtra("id", Utils.insertDownloadRecord(this, ad));
        // Defaults to 0 here; DownloadService raises any value below 1 to one attempt.
        intent.putExtra("dtimes", getIntent().getIntExtra("dtimes", 0));
        startService(intent);
    }
}
