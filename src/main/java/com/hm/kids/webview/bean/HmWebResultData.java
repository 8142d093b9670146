package com.hm.kids.webview.bean;

import com.hm.kids.taskbar.bean.LocalLessonConfig;
import com.hm.kids.webview.mess.HmScratchMessage;

/**
 * What the code editor page hands back to the course page when it closes: the node chosen in the
 * taskbar and the editor's last message.
 */
public class HmWebResultData {

    private LocalLessonConfig.NodeItem playNodeItem;
    private HmScratchMessage scratchMessage;

    public LocalLessonConfig.NodeItem getPlayNodeItem() {
        return playNodeItem;
    }

    public void setPlayNodeItem(LocalLessonConfig.NodeItem playNodeItem) {
        this.playNodeItem = playNodeItem;
    }

    public HmScratchMessage getScratchMessage() {
        return scratchMessage;
    }

    public void setScratchMessage(HmScratchMessage scratchMessage) {
        this.scratchMessage = scratchMessage;
    }
}
