package com.hm.kids.egret;

import com.hm.kids.bean.HmEgretVideoPlayer;

/** Shows or stops the video on the float layer (layerIndex 1). */
public interface IFloatVideoCallback {
    void displayFloatVideo(HmEgretVideoPlayer hmEgretVideoPlayer);
    void stopVideo();
}
