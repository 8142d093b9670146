/*
 * Declares no members, so a client made from it can send no requests.
 */
package com.fendadex.obberen.pad.api;

public interface ExtraApi {

}
