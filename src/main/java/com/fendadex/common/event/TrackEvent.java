/*
 * Base tracking event whose begin, end and record methods clean up their key-value arguments and
 * forward the event to the EventDispatcher singleton. Each processor that accepts the event then
 * does the timing and sending.
 */
package com.fendadex.common.event;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.LogFacade;

/**
 * Events are forwarded only when StringUtils.isEmpty(eventValue) is false. eventKey is the key processors use to
 * pair begin and end.
 */
public class TrackEvent {
    public int eventId;
    public String eventKey;
    public String eventValue;

    public TrackEvent(int eventId, String eventKey, String eventValue) {
        this.eventKey = eventKey;
        this.eventValue = eventValue;
        this.eventId = eventId;
    }

    /**
     * Warns only when the array is non-null and of odd length, then carries on. Null entries are
     * replaced with "" in place, so the caller's array changes: ("k", null) becomes ("k", "").
     */
    protected void normalizeParams(Object... params){
        if (!(params == null || params.length % 2 == 0)){
            LogFacade.warn("MTAEventCore"," begin: " + eventKey + " 事件参数数量异常!");
        }
        if (params != null){
            for (int i = 0; i < params.length; i++) {
                if (params[i] == null){
                    params[i] = "";
                }
            }
        }
    }

    /**
     * 上报事件Begin工具方法
     * @param params 属性，按Key-Value依次传入
     */
    public void beginEvent(Object... params){
        normalizeParams(params);
        if (!StringUtils.isEmpty(eventValue)){
            EventDispatcher.getInstance().beginEvent2(this, params);
        }
    }

    /**
     * No arguments are normalized here; the accumulator key is passed on as given.
     */
    public void beginKeyTimeEvent(String accumulateKey){
        if (!StringUtils.isEmpty(eventValue)){
            EventDispatcher.getInstance().beginKeyTimeEvent2(this, accumulateKey);
        }
    }

    /**
     * 上报事件END工具方法
     * (必须在beginEvent调用之后执行,事件ID必须和beginEvent一致)
     * @param params 属性，按Key-Value依次传入
     */
    public void endEvent(Object... params) {
        normalizeParams(params);
        if (!StringUtils.isEmpty(eventValue)){
            EventDispatcher.getInstance().endEvent2(this, params);
        }
    }

    /**
     * Pairs with beginKeyTimeEvent on the same eventKey; the elapsed milliseconds go under the
     * accumulator key given there.
     */
    public void endKeyTimeEvent(Object... params) {
        normalizeParams(params);
        if (!StringUtils.isEmpty(eventValue)) {
            EventDispatcher.getInstance().endKeyTimeEvent2(this, params);
        }
    }

    /**
     * 上报事件工具方法
     * @param params 属性，按Key-Value依次传入
     */
    public void recordEvent(Object... params) {
        normalizeParams(params);
        if (!StringUtils.isEmpty(eventValue)) {
            EventDispatcher.getInstance().recordEvent(this, params);
        }
    }

    /**
     * The JSON string reaches the processors unchanged.
     */
    public void recordJsonEvent(String json) {
        if (!StringUtils.isEmpty(eventValue)) {
            EventDispatcher.getInstance().recordJsonEvent(this, json);
        }
    }

    @Override
    public String toString() {
        return "MTAEventCore{" +
                "eventId=" + eventId +
                ", eventKey='" + eventKey + '\'' +
                ", eventValue='" + eventValue + '\'' +
                '}';
    }
}
