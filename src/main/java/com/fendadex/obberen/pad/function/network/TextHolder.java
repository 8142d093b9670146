/*
 * Wraps one String in a public, mutable field.
 */
package com.fendadex.obberen.pad.function.network;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
