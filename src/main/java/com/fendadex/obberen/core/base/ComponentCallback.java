/*
 * Callback that reports a component class together with an integer direction.
 */
package com.fendadex.obberen.core.base;

public interface ComponentCallback {
    void onCallback(Class componentClazz, int direction);
}
