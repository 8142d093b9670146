/*
 * Holds one cell of the score breakdown grid: its display title, whether it has a note, a total, a
 * score, a highlight flag and an order value. The score details adapter reads title, hasNote and
 * highlighted: an empty title draws a slashed cell, a title containing 分 is coloured with
 * colorPrimary, and otherwise the highlight flag picks between two text colours.
 */
package com.fendadex.obberen.pad.ui.dialog;

public   class ScoreDetailItem  {

    private int order;
    /**
     * 显示内容
     */
    private String title;
    private boolean hasNote;
    private int total;
    private float score;

    private boolean highlighted;


    public String getTitle() {
        return title;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public int getTotal() {
        return total;
    }

    public float getScore() {
        return score;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getOrder() {
        return order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
