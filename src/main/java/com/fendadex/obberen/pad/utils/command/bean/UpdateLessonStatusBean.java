package com.fendadex.obberen.pad.utils.command.bean;

import java.util.List;

/**
 * The lesson status Laya sends with updateLessonStatus: page holds [current page, page count].
 */
public class UpdateLessonStatusBean {

    private List<Integer> page;

    public List<Integer> getPage() {
        return page;
    }
}
