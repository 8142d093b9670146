/*
 * Router-registered provider of playback screens: createPlaybackFragment returns a
 * PlaybackFragment, createPlaybackReviewFragment returns a PlaybackOldFragment, each built from
 * the given page data, and init does nothing.
 */
package com.fendadex.think.playback;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;

@Route(path = "/playback/navigator")
public class PlaybackNavigator implements RouterNavigator.Playback {

    @Override
    public void init(Context context) {

    }

    @Override
    public BaseFragment<?> createPlaybackFragment(PlaybackPageData pageData) {
        return PlaybackFragment.newInstance(pageData);
    }

    @Override
    public BaseFragment<?> createPlaybackReviewFragment(PlaybackPageData pageData) {
        return PlaybackOldFragment.newInstance(pageData);
    }
}
