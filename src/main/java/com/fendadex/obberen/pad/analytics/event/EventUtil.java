/*
 * Declares a public class with no fields or methods.
 */
package com.fendadex.obberen.pad.analytics.event;

public class EventUtil {
}
