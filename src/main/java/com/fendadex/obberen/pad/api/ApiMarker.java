/*
 * Empty marker interface with no members; implementing it adds no behavior.
 */
package com.fendadex.obberen.pad.api;

public interface ApiMarker {
}
