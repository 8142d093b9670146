/*
 * Plain holder of three public strings: key, message and name.
 */
package com.fendadex.common.event2;

public class EventInfo {

    public String key;
    public String message;
    public String name;
}
