package com.fendadex.obberen.pad.enums;

/**
 * One message posted through a LiveData or subject: an int key saying what happened, plus two
 * free slots (data, value) whose types the receiver knows from the key. Setters chain.
 */
public class LiveDataKey {

    private int key;
    private Object data;
    private Object value;

    public int getKey() {
        return key;
    }

    public LiveDataKey setKey(int key) {
        this.key = key;
        return this;
    }

    public Object getData() {
        return data;
    }

    public LiveDataKey setData(Object data) {
        this.data = data;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public LiveDataKey setValue(Object value) {
        this.value = value;
        return this;
    }
}
