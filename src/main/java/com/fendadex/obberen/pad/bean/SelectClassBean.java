/*
 * Holds one entry of a pick list: title and classNum are fixed by the constructor, and selected is
 * the only field that changes. Keeping a single entry selected across the list is left to the
 * caller.
 */
package com.fendadex.obberen.pad.bean;

/**
 * A class to pick in the account form.
 */
public class SelectClassBean {
    private String title;
    private int classNum;
    private boolean selected;

    public SelectClassBean(String title, int classNum, boolean selected) {
        this.title = title;
        this.classNum = classNum;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getClassNum() {
        return classNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
