/*
 * Holds one page's record: channel fields, first and current URL, state bits, error, and the
 * elapsed-realtime times of start, DOM ready, load and exit. markPageStart resets it for each page
 * and the mark methods stamp times. buildLogParams turns it into a log entry with each mark as an
 * offset from the start, and buildResLoadRecord times one resource load against the same start.
 */
package com.netease.cloudmusic.core.webview;

import android.os.SystemClock;

import com.netease.cloudmusic.core.webcache.res.WebResInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One page's load record for WebViewMonitor. State bits: 1 started, 2 error (or redirect / user
 * exit before load), 4 DOM ready, 8 loaded. Marks are times since the page started.
 */
public class WebPerfInfo {
    private String channel;
    private String channelId;
    private boolean fastLoad;
    private String scene;
    private Map<String, String> extraData;

    private String initUrl = "";
    private String url = "";
    private int state = 0;
    private String errorType = "";
    private String errorMessage = "";
    private long startTime;
    private long domReadyTime;
    private long loadTime;
    private long exitTime;

    public WebPerfInfo(String channel, String channelId, boolean isFastLoad, String scene,
                       Map<String, String> extraData) {
        updateChannel(channel, channelId, isFastLoad, scene, extraData);
    }

    private WebPerfInfo(WebPerfInfo other) {
        // The copy shares the extraData map with the original rather than duplicating it, so
        // changes made inside that map show in both.
        this(other.channel, other.channelId, other.fastLoad, other.scene, other.extraData);
        initUrl = other.initUrl;
        url = other.url;
        state = other.state;
        errorType = other.errorType;
        errorMessage = other.errorMessage;
        startTime = other.startTime;
        domReadyTime = other.domReadyTime;
        loadTime = other.loadTime;
        exitTime = other.exitTime;
    }

    /**
     * A copy that later changes of this record do not reach.
     */
    public WebPerfInfo snapshot() {
        return new WebPerfInfo(this);
    }

    public void updateChannel(String channel, String channelId, boolean isFastLoad, String scene,
                              Map<String, String> extraData) {
        this.channel = channel;
        this.channelId = channelId;
        this.fastLoad = isFastLoad;
        this.scene = scene;
        this.extraData = extraData;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The current page, or the first URL before any navigation.
     */
    public String getPageUrl() {
        // url starts as the empty string, so before any setUrl this falls back to initUrl.
        return url.isEmpty() ? initUrl : url;
    }

    public void setFastLoad(boolean fastLoad) {
        this.fastLoad = fastLoad;
    }

    public int getState() {
        return state;
    }

    /**
     * The caller passes the whole bit set and nothing here ORs bits in; e.g. started plus DOM
     * ready is passed as 5.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * A new page starts clean: state 1, no error, no marks.
     */
    public void markPageStart() {
        state = 1;
        errorType = "";
        errorMessage = "";
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
        // the offsets stay comparable.
        startTime = SystemClock.elapsedRealtime();
        domReadyTime = 0;
        loadTime = 0;
        exitTime = 0;
    }

    public void markDomReady() {
        domReadyTime = SystemClock.elapsedRealtime();
    }

    public void markLoad() {
        loadTime = SystemClock.elapsedRealtime();
    }

    public void markExit() {
        exitTime = SystemClock.elapsedRealtime();
    }

    private long sinceStart(long time) {
        // Zero means the mark never happened and maps to -1; e.g. a start at 10000 and a load at
        // 12500 give 2500.
        return time == 0 ? -1 : time - startTime;
    }

    /**
     * The log entries for this page with key set to value; null before any page started.
     */
    public List<JSONObject> buildLogParams(String key, Object value) throws JSONException {
        // State 0 means neither markPageStart nor setState has run, so there is no page to report.
        if (state == 0) {
            return null;
        }
        JSONObject params = new JSONObject();
        params.put(key, value);
        params.put("url", url);
        params.put("initUrl", initUrl);
        params.put("channel", channel);
        params.put("channelId", channelId);
        params.put("scene", scene);
        params.put("fastLoad", fastLoad);
        params.put("state", state);
        params.put("errorType", errorType);
        params.put("errorMessage", errorMessage);
        params.put("domReady", sinceStart(domReadyTime));
        params.put("load", sinceStart(loadTime));
        params.put("exit", sinceStart(exitTime));
        // The map's entries are copied into a nested object, so later changes to the map do not
        // alter this entry.
        params.put("extraData", new JSONObject(extraData));
        // A single-entry list that cannot be modified.
        return Collections.singletonList(params);
    }

    /**
     * One resource load: where it came from (network or the local web-resource cache) and, when
     * cached, the resource id.
     */
    public JSONObject buildResLoadRecord(String resUrl, String resExt, boolean isNetRes, WebResInfo res)
            throws JSONException {
        JSONObject record = new JSONObject();
        record.put("url", resUrl);
        record.put("type", resExt);
        record.put("fromNet", isNetRes);
        record.put("resId", res == null ? "" : res.getResID());
        // Time since the page start, or 0 when no page has started; e.g. a start at 10000 and now
        // at 10300 give 300.
        record.put("time", startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime);
        return record;
    }
}
