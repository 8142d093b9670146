/*
 * Declares no requests; ApiService still builds a client for it on service type 14.
 */
package com.fendadex.obberen.pad.api;

public interface AicGatewayApi {

}
