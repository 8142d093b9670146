/*
 * Bridges a system broadcast to the app's event bus: register adds this receiver for one action,
 * onReceive turns each matching Intent into a VolumeChangeEvent, and unregister removes it.
 * Listeners never hold the receiver; they subscribe on the bus by owner through the static
 * helpers.
 */
package com.fendadex.obberen.pad.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendadex.common.rx.bus.EventBus;

/**
 * 音量变化监听: while registered, each system volume change is posted on the app's event bus as a
 * VolumeChangeEvent; listeners subscribe with addVolumeListener.
 */
public class VolumeBroadcastReceiver extends BroadcastReceiver {

    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    /**
     * Makes repeated register or unregister calls no-ops; unregisterReceiver on a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean registered;

    public static class VolumeChangeEvent {
        public final int streamType;
        public final int volume;

        public VolumeChangeEvent(int streamType, int volume) {
            this.streamType = streamType;
            this.volume = volume;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter already limits delivery to this action; the check also covers a direct call
        // with some other Intent.
        if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
            // -1 stands in when the Intent lacks an extra, so a negative streamType or volume
            // means it was not sent.
            EventBus.getInstance().post(new VolumeChangeEvent(intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1),
                    intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, -1)));
        }
    }

    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            // Cleared before unregisterReceiver, so if that call throws, the instance still counts
            // as unregistered and a later register adds it again.
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    public static void addVolumeListener(Object owner, EventBus.EventListener<VolumeChangeEvent> listener) {
        EventBus.getInstance().subscribe(owner, listener);
    }

    public static void removeVolumeListener(Object owner) {
        EventBus.getInstance().unregister(owner);
    }
}
