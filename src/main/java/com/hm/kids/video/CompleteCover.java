/*
 * A playerbase cover that stays hidden until the player reports playback complete, then dims the
 * video behind a replay button. A click hides it and requests a replay. Setting a new data source
 * or starting playback hides it again, so it does not stay over a fresh video.
 */
package com.hm.kids.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * Shown over the video when it has played to the end, with a replay button; hidden again when a
 * video starts.
 */
public class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
        // Hidden until a completion event arrives.
        setCoverVisibility(View.GONE);
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        TextView replay = new TextView(context);
        replay.setText("重播");
        replay.setTextColor(Color.WHITE);
        replay.setPadding(32, 16, 32, 16);
        replay.setOnClickListener(v -> {
            // Hidden at once instead of waiting for the start event, which would also hide it.
            setCoverVisibility(View.GONE);
            requestReplay(null);
        });
        root.addView(replay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                setCoverVisibility(View.VISIBLE);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
                setCoverVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public int getCoverLevel() {
        // Medium level draws it above the controller cover's low level, so the replay button sits
        // over the control bar.
        return levelMedium(1);
    }
}
