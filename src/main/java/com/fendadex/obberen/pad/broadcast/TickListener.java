/*
 * Callback with one method, onTick, that is handed a long tick value.
 */
package com.fendadex.obberen.pad.broadcast;

public interface TickListener<T> {

    void onTick(long tick);

}
