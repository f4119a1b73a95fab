/*
 * Builder collects a report job, and sending queues each URL at the head of HttpUtil with no
 * parser and no listener, so answers are dropped. For click reports (524), each URL is first
 * recorded in Constants.click_send and then gets the touch coordinates filled in.
 */
package com.prilador.sdk.report;

import com.prilador.sdk.Constants;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;

/**
 * 上报监测链接: 523 展示, 524 点击 (带点击坐标)
 */
public class ReportRule {

    private ArrayList<String> urls;
    private int sendTypeId;
    /**
     * -999 stays when ClickXY is never called, so the coordinate placeholders become "-999".
     */
    private float dx = -999, dy = -999, ux = -999, uy = -999;

    public static class Builder {
        private final ReportRule rule = new ReportRule();

        public Builder arrayList(ArrayList<String> urls) {
            rule.urls = urls;
            return this;
        }

        public Builder sendTypeId(int sendTypeId) {
            rule.sendTypeId = sendTypeId;
            return this;
        }

        public Builder ClickXY(float dx, float dy, float ux, float uy) {
            rule.dx = dx;
            rule.dy = dy;
            rule.ux = ux;
            rule.uy = uy;
            return this;
        }

        public ReportRule build() {
            return rule;
        }
    }

    public void sendReportTrack() {
        for (String url : urls) {
            if (sendTypeId == 524) {
                // 记下已上报的点击链接, 同一链接只由网页点击上报一次
                if (!Constants.click_send.contains(url)) {
                    // The URL is stored before the coordinates go in, so the saved form still
                    // holds the placeholders.
                    Constants.click_send.add(url);
                }
                url = Utils.replaceXY(url, dx, dy, ux, uy, getClass().getName());
            }
            HttpUtil.AddTaskToQueueHead(url, sendTypeId, null, null);
        }
    }
}
