/*
 * Requests one splash ad, shows its HTML in a WZAdWebView inside the caller's ViewGroup, and
 * reports each outcome to a SplashAdListener. The constructor runs initAdView, which ends by
 * calling loadAd; loadAd passes a config switch, a six-second throttle and a rule check before
 * queueing an HTTP task with id 259. The HTTP layer answers through onResult or onError; on
 * success the HTML gets its close-time and logo placeholders filled and is loaded, and the
 * page-finish callback leads to onLoadAdFinish, which swaps the view in and posts message 258 to
 * dismiss it. The throttle timestamp lives in the static AdManager.splashLastUpdate, and a failure
 * count with its time is kept in PreferencesHelper: failures increment it and a successful ad
 * resets it.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.prilador.sdk.animation.SwitchAnime;
import com.prilador.sdk.animation.SwitchAnimeFactory;
import com.prilador.sdk.api.ErrorCode;
import com.prilador.sdk.api.UniplayAdAPI;
import com.prilador.sdk.basic.RuleManage;
import com.prilador.sdk.interf.ChangeHtml;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SplashAdView implements ChangeHtml, TaskEntity.OnResultListener {

    /**
     * Stays null until onResult builds a view for a successful response, which is why
     * isVisibility, setVisible and removeSplashAdView check it first.
     */
    protected WZAdWebView frontWebView;
    /**
     * Self-reference that AdViewCallback uses to reach the private onLoadAdFinish.
     */
    private SplashAdView splashAdView;
    /**
     * Sent as the slot id in every request and used as the key for the stored noadnum and noadwait
     * values.
     */
    private String uniplaySlotid = "splash";
    private String uniplayAppid;
    private Context context;
    private AdWebClient adWebClient;
    private AdEntity adEntity;
    private ViewGroup viewGroup;
    /**
     * -1 means unset; it is read only when onResult builds the HTML, so changing it later does not
     * affect an ad already rendered.
     */
    private int closeTiem = -1;
    private String adLogo;
    private SplashAdListener splashAdListener;
    /**
     * Holds -1 until initAdView picks the fixed splash size, from which the requested width and
     * height are derived.
     */
    private int adSize;
    private PreferencesHelper ph;

    /**
     * Message 258 is posted with a 5000 ms delay by onLoadAdFinish and cancelled by
     * removeSplashAdView; when it arrives the listener is told the ad was dismissed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 258) {
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdDismiss();
                }
            }
        }
    };

    public SplashAdView(Context context, ViewGroup viewGroup, String appId,
                        SplashAdListener listener) {
        // initAdView later overwrites this field with the context it is given.
        this.context = context.getApplicationContext();
        this.viewGroup = viewGroup;
        this.uniplayAppid = appId;
        this.splashAdView = this;
        this.splashAdListener = listener;

        // Must be -1 before initAdView runs so that the default splash size is chosen.
        adSize = -1;

        // The request starts here, so failures can reach the listener before the constructor
        // returns.
        initAdView(context);

    }

    public void setCLoseBtnBig() {
        // Writes a shared static value, so it affects every ad view that reads
        // Constants.CLOSE_BUTTON, not only this one.
        Constants.CLOSE_BUTTON = 38;
    }

    private void initAdView(Context context) {

        this.context = context;
        ph = PreferencesHelper.getInstance(context);

        Utils.DeleteDownLoadContentFileByTimeInterval(context);
        AdManager.getInstance().initAdManager(context, uniplayAppid);
        UniplayAdAPI.getInstance().signIn(context, uniplayAppid, uniplaySlotid);

        if (adSize == -1) {
            adSize = AdSize.getFixSplash();
        }

        adWebClient = new AdWebClient(context);
        // The callback is attached before loadAd so that the page-finish event of the coming ad
        // reaches onLoadAdFinish.
        adWebClient.callback = new AdViewCallback();

        loadAd();
    }

    /**
     * Only the page-finish event does anything; page start and clicks are ignored.
     */
    class AdViewCallback implements WZAdWebViewCallback {
        @Override
        public void onPageStarted() {
        }

        @Override
        public void onWebViewLoadFinish(WebView view) {
            splashAdView.onLoadAdFinish();
        }

        @Override
        public void onWebViewClick(WebView view, boolean isTouch) {

        }
    }

    public void loadAd() {
        try {

            // A missing switch value unboxes from null and throws, which the catch below reports
            // as PARAMETER_ERR_LIMIT.
            if ((Boolean) ConfigureModule.getConfigureData("splash",
                    "adswitch") == false) {

                if (splashAdListener != null)
                    splashAdListener.onSplashAdFailed("AdSwitch Disable");

                return;
            }

            // 六秒内只能请求一次
            if (Math.abs(AdManager.splashLastUpdate
                    - System.currentTimeMillis()) < 6 * 1000) {
                // Math.abs also counts a timestamp that lies in the future; for example a previous
                // request at 10,000 ms and a call at 14,000 ms differ by 4,000 < 6,000, so this
                // call fails with APP_FREQUENCY_LIMIT.
                if (splashAdListener != null)
                    splashAdListener.onSplashAdFailed(ErrorCode.APP_FREQUENCY_LIMIT
                            .getCode());

                return;
            }

            // 检查开屏请求规则
            if (ph != null && !RuleManage.getInstance().isSend(context,
                    "splash")) {

                if (splashAdListener != null)
                    splashAdListener.onSplashAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());

                return;
            }

            // Stamped only after every check passes, so rejected calls do not extend the
            // six-second window.
            AdManager.splashLastUpdate = System.currentTimeMillis();

            JSONObject json = new JSONObject();
            json.put("appid", uniplayAppid);
            json.put("slotid", uniplaySlotid);
            json.put("vsdk", 60002);
            json.put("adt", 4);
            json.put("adw", AdSize.getAdWidth(adSize));
            json.put("adh", AdSize.getAdHeight(adSize));
            json.put("chn",
                    ConfigureModule.getConfigureData("", "c").toString());
            // dso is 1 in landscape and 2 for any other orientation, including an undefined one.
            int ori = context.getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                json.put("dso", 1);
            } else {
                json.put("dso", 2);
            }
            json.put("device", DeviceInfo.device);
            json.put("app", AppInfo.app);
            json.put("geo", GeoInfo.loc);

            // Queued at the head so it runs before other pending tasks; id 259 is what onResult
            // and onError match on, and AdParser puts the parsed AdEntity in task.outObject.
            HttpUtil.AddTaskToQueueHead("https://api.adnetwork.example/phone/get.php", new StringEntity(json.toString(), "utf-8"),
                    259, new AdParser(), this);

            AdManager.trackRequestAd();

        } catch (Exception e) {

            if (splashAdListener != null) {
                splashAdListener.onSplashAdFailed(ErrorCode.PARAMETER_ERR_LIMIT
                        .getCode());
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResult(Object result) {
        // Tasks with any id other than 259 are ignored.
        TaskEntity task = (TaskEntity) result;
        if (task.taskId == 259) {
            AdEntity ad = (AdEntity) task.outObject;

            // res 0 is the only value treated as a served ad; any other goes to the failure branch
            // below.
            if (ad.res == 0) {

                // 处理黑名单规则，忽略订单
                if (RuleManage.getInstance().isValid(context, ad.denypkg,
                        ad.havepkg, ad.ruleurl)) {
                    // A served ad that passes the package rules clears the stored failure count
                    // and time.
                    if (ph != null) {
                        ph.saveScont(0);
                        ph.saveStime("");
                        ph.saveNoadnum(uniplaySlotid, ad.noadnum);
                        ph.saveNoadwait(uniplaySlotid, ad.noadwait);
                    }

                    String html = ad.html;

                    // A new view is built for each successful response; any earlier one stays as
                    // it was.
                    frontWebView = new WZAdWebView(context);
                    frontWebView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The entity and listener go to the view's JavaScript bridge before the HTML
                    // is loaded.
                    frontWebView.setAd(ad);
                    frontWebView.setSplashListener(splashAdListener);

                    frontWebView.getSettings().setSupportZoom(false);

                    frontWebView.setBackgroundColor(Color.TRANSPARENT);
                    frontWebView.setWebViewClient(adWebClient);
                    adWebClient.setAdEntity(ad);

                    // For example closeTiem 3 turns every "{_CLOSE-TIME_}" in the HTML into "3";
                    // with the default -1 the placeholder stays.
                    html = changeCloseTiem(closeTiem, html);

                    html = changeAdLogo(adLogo, html);

                    SDKLog.e("info", getClass().getName() + "html:" + html);


                    frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                    // onLoadAdFinish reads adt from this field to decide between auto-dismiss and
                    // calling the page's script.
                    adEntity = ad;
                    AdManager.trackFetchedAd();

                } else {
                    // Clearing the throttle timestamp lets the next loadAd go out at once instead
                    // of waiting six seconds.
                    AdManager.splashLastUpdate = 0;
                    if (splashAdListener != null) {
                        splashAdListener
                                .onSplashAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    }
                    if (ph != null) {
                        // Each failure adds one to the stored count and records the time in
                        // "yyyy-M-d HH:mm:ss" form.
                        ph.saveScont(ph.getScont() + 1);
                        ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                    }
                }

            } else {
                AdManager.splashLastUpdate = 0;
                if (splashAdListener != null) {
                    // A non-empty server message is reported as AD_NOT_FOUND, an absent or empty
                    // one as FOUND_AD_ERR.
                    if (ad.msg != null && !ad.msg.isEmpty()) {
                        splashAdListener.onSplashAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        splashAdListener.onSplashAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }
                }

                if (ph != null) {
                    ph.saveScont(ph.getScont() + 1);
                    ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        }
    }

    /**
     * Unlike the failure paths in onResult, this one leaves splashLastUpdate set, so the
     * six-second window still applies after a transport error; any exception while reading the
     * task is swallowed.
     */
    @Override
    public void onError(Object result) {
        try {
            TaskEntity task = (TaskEntity) result;
            if (task.taskId == 259) {
                if (splashAdListener != null) {
                    splashAdListener.onSplashAdFailed(task.errorMsg.errorMessage);
                }
                if (ph != null) {
                    ph.saveScont(ph.getScont() + 1);
                    ph.saveStime(Utils.getDate("yyyy-M-d HH:mm:ss"));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public String changeCloseTiem(int closeTiem, String html) {
        // Only positive values are substituted, so 0 and -1 both leave the placeholder in the
        // HTML; String.replace swaps every occurrence.
        if (closeTiem != -1 && closeTiem > 0 && html.contains("{_CLOSE-TIME_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTiem);
            html = html.replace("{_CLOSE-TIME_}", closeTiem + "");
        }

        return html;
    }

    @Override
    public String changeAdLogo(String adLogo, String html) {
        // A null or empty logo leaves "{_AD-LOGO_}" in the HTML unchanged.
        if (!TextUtils.isEmpty(adLogo) && html.contains("{_AD-LOGO_}")) {
            SDKLog.e("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
            html = html.replace("{_AD-LOGO_}", adLogo);
        }

        return html;
    }

    /**
     * Reports GONE while no ad view exists yet.
     */
    public int isVisibility() {
        if (frontWebView != null) {
            return frontWebView.getVisibility();
        } else {
            return View.GONE;
        }
    }

    public void setVisible(int visible) {
        if (frontWebView != null) {
            frontWebView.setVisibility(visible);
        }
    }

    public void setCloseTiem(int closeTiem) {
        this.closeTiem = closeTiem;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    /**
     * Sets the entry animation of type 68 for the current size on the ad view; the attached
     * listener has empty callbacks.
     */
    private void generateSwitchAnime() {
        SwitchAnime switchAnime = SwitchAnimeFactory
                .getSwitchAnimation(68);
        switchAnime.getSwitchInAnime(adSize).setAnimationListener(
                new SwitchAnimeListener());
        frontWebView.setAnimation(switchAnime.getSwitchInAnime(adSize));
    }

    class SwitchAnimeListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    private void onLoadAdFinish() {

        try {
            // Any existing children of the container are removed so the ad fills it alone.
            viewGroup.removeAllViews();
            viewGroup.addView(frontWebView);

            generateSwitchAnime();
            viewGroup.requestFocus();

            if (splashAdListener != null) {
                splashAdListener.onSplashAdShow();
            }

            // 开屏广告5秒后自动关闭
            if (adEntity.adt == 4) {
                // An adt of 4, the same value sent in the request, closes the splash 5000 ms after
                // it appears; any other type instead calls the page's getShowUrl script.
                mHandler.sendEmptyMessageDelayed(258, 5000);
            } else {
                frontWebView.loadUrl("javascript:getShowUrl()");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures while showing the ad are reported to the listener instead of being thrown.
            if (splashAdListener != null) {
                splashAdListener.onSplashAdFailed("onLoadAdFinish_AdView Error");
            }
        }

    }

    public void removeSplashAdView() {
        try {
            // The pending dismissal is cancelled first so the listener gets no onSplashAdDismiss
            // after a manual removal; exceptions here are swallowed.
            mHandler.removeMessages(258);
            if (viewGroup != null && null != frontWebView) {
                viewGroup.removeView(frontWebView);
                frontWebView.destroy();
            }
        } catch (Exception e) {

        }
    }
}
