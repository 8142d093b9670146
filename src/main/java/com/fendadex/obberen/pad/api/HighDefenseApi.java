/*
 * Declares no requests; ApiService builds its client on service type 10, and resetApi never clears
 * it.
 */
package com.fendadex.obberen.pad.api;

public interface HighDefenseApi {

}
