/*
 * Holds one id's position and size on the board. The constructor takes x, y, width and height.
 * Only clientX and clientY have setters, so the rect can move after creation, but its size and id
 * stay fixed.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Where a user's video sits on the shared board (client rect and size ratios).
 */
public class OnAirBean {
    private int id;
    private float clientX;
    private float clientY;
    private float widthRadio;
    private float heightRadio;
    private float clientWidth;
    private float clientHeight;

    /**
     * The parameter order is x, y, width, height, which differs from the field order, where the
     * two ratio fields sit between them.
     */
    public OnAirBean(int id, float clientX, float clientY, float clientWidth, float clientHeight) {
        this.id = id;
        this.clientX = clientX;
        this.clientY = clientY;
        this.clientWidth = clientWidth;
        this.clientHeight = clientHeight;
    }

    public int getId() {
        return id;
    }

    public float getClientX() {
        return clientX;
    }

    public void setClientX(float clientX) {
        this.clientX = clientX;
    }

    public float getClientY() {
        return clientY;
    }

    public void setClientY(float clientY) {
        this.clientY = clientY;
    }

    public float getWidthRadio() {
        return widthRadio;
    }

    public float getHeightRadio() {
        return heightRadio;
    }

    public float getClientWidth() {
        return clientWidth;
    }

    public float getClientHeight() {
        return clientHeight;
    }
}
