/*
 * One entry of the area code list, with code, first letter and country name. Only selected and
 * first can be changed after the fields are filled, so the list can mark the picked row and the
 * first row of a letter group.
 */
package com.fendadex.obberen.pad.bean;

/**
 * A country's phone area code in the area picker.
 */
public class PhoneAreaBean {
    private String areaCode;
    private String firstLetter;
    private String country;
    private boolean selected;
    private boolean first;
    /**
     * A plain int with no unit given here, and 0 when absent.
     */
    private int top;

    public String getAreaCode() {
        return areaCode;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getCountry() {
        return country;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getTop() {
        return top;
    }
}
