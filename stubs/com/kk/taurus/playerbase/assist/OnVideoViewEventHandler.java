// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): turns the covers' requests (receiver events) into calls on the BaseVideoView.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public class OnVideoViewEventHandler {
    public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
        switch (eventCode) {
            case BaseReceiver.EVENT_CODE_REQUEST_PAUSE: requestPause(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_RESUME: requestResume(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_SEEK: requestSeek(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_STOP: requestStop(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_RETRY: requestRetry(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_REPLAY: requestReplay(videoView, bundle); break;
            case BaseReceiver.EVENT_CODE_REQUEST_PLAY_DATA_SOURCE: requestPlayDataSource(videoView, bundle); break;
            default: break;
        }
    }

    public void requestPause(BaseVideoView videoView, Bundle bundle) { videoView.pause(); }

    public void requestResume(BaseVideoView videoView, Bundle bundle) {
        if (videoView.getState() == BaseVideoView.STATE_PAUSED) videoView.resume(); else videoView.start();
    }

    public void requestSeek(BaseVideoView videoView, Bundle bundle) {
        if (bundle != null) videoView.seekTo(bundle.getInt("int_data"));
    }

    public void requestStop(BaseVideoView videoView, Bundle bundle) { videoView.stop(); }

    public void requestRetry(BaseVideoView videoView, Bundle bundle) { videoView.rePlay(videoView.getCurrentPosition()); }

    public void requestReplay(BaseVideoView videoView, Bundle bundle) { videoView.rePlay(0); }

    public void requestPlayDataSource(BaseVideoView videoView, Bundle bundle) {
        Object ds = bundle != null ? bundle.getSerializable("serializable_data") : null;
        if (ds instanceof DataSource) {
            videoView.setDataSource((DataSource) ds);
            videoView.start();
        }
    }
}
