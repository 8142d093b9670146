/*
 * Declares no requests; ApiService builds it against a fixed host outside ServiceHosts.
 */
package com.fendadex.obberen.pad.api;

public interface EtApi {

}
