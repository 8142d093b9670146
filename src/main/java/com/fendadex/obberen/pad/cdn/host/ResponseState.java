/*
 * Holds the outcome of one send, either the response or the exception caught, and turns it back
 * into a return value or a throw.
 */
package com.fendadex.obberen.pad.cdn.host;

import okhttp3.Response;

import java.io.IOException;

public class ResponseState {

    Response response;

    Exception exception;

    Response getResponseOrThrow() throws IOException {
        if (response != null) {
            return response;
        }
        
        if (exception instanceof IOException) {
            throw (IOException) exception;
        } else if(exception instanceof RuntimeException) {
            throw (RuntimeException)exception;
        }
        
        // Reached when neither field is set.
        throw new RuntimeException("ResponseState responseOrThrow error!");
    }
}
