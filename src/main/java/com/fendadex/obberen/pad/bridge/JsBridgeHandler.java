/*
 * Routes tracked events to SensorsTracker. Plain events go out under their eventValue, and timed
 * events start and end under their eventKey. Payloads are JSON objects built either from key/value
 * argument pairs or from a JSON string. sendWithDuration does nothing, and createFilters lists
 * seven event classes.
 */
package com.fendadex.obberen.pad.bridge;

import androidx.annotation.Nullable;

import com.fendadex.common.event.EventProcessor;
import com.fendadex.common.event.TrackEvent;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.EventTracker2;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.analytics.event.ExerciseTipsBridge;
import com.fendadex.obberen.pad.analytics.event.GoOverBridge;
import com.fendadex.obberen.pad.analytics.event.NewStageBridge;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.SensorsTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler extends EventProcessor<JSONObject> {

    public JsBridgeHandler() {
    }

    @Override
    protected void sendToServer2(TrackEvent event, JSONObject data) {
        // Sends under eventValue, whereas the timed-event methods below use eventKey.
        SensorsTracker.trackEventWithProperties(event.eventValue, data);
    }

    @Override
    protected void sendWithDuration(TrackEvent event, @Nullable Integer progress, JSONObject data) {
        // do nothing
    }

    @Override
    public JSONObject buildPayload(TrackEvent event, @Nullable Object... args) {
        JSONObject data = new JSONObject();

        if (args != null) {
            int i=0;
            // Reads args as alternating key, value; Java evaluates the two i++ left to right, so
            // the key is args[i] and the value args[i+1]. A trailing unpaired argument is dropped:
            // ("a", 1, "b") yields {"a":1}.
            while (i+2 <= args.length) {
                try {
                    data.put(args[i++].toString(), args[i++]);
                } catch (JSONException e) {
                    if(KLConfigs.isDebug()) {
                        e.printStackTrace();
                    }
                    // Stops at the first pair JSONObject rejects and returns the pairs added so
                    // far.
                    return data;
                }
            }
        }
        return data;
    }

    @Override
    protected JSONObject buildJsonPayload(TrackEvent event, @Nullable String data) {
        JSONObject params = null;
        try {
            // A null string or malformed JSON both yield an empty object, so callers never get
            // null.
            params = data != null ? new JSONObject(data) : new JSONObject();
        } catch (JSONException e) {
            if(KLConfigs.isDebug()) {
                e.printStackTrace();
            }
            params = new JSONObject();
        }
        return params;
    }

    @Override
    protected List<Class<?>> createFilters() {
        List<Class<?>> classes = new ArrayList<>();
        classes.add(EventTracker.class);
        classes.add(EventTracker3.class);
        classes.add(PreviewBridge.class);
        classes.add(EventTracker2.class);
        classes.add(GoOverBridge.class);
        classes.add(NewStageBridge.class);
        classes.add(ExerciseTipsBridge.class);
        return classes;
    }

    @Override
    public void endEvent3(TrackEvent event, Object... args) {
        SensorsTracker.endTimedEvent(event.eventKey, buildPayload(event, args));
    }

    @Override
    public void beginEvent3(TrackEvent event, @Nullable Object... args) {
        // Only the key starts the timer; args are not used until endEvent3 builds the payload.
        SensorsTracker.startTimedEvent(event.eventKey);
    }

}
