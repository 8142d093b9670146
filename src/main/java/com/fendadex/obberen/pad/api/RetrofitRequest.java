package com.fendadex.obberen.pad.api;

/**
 * Shortcut to the student service of ApiService (preview / review screens).
 */
public class RetrofitRequest {

    private static final RetrofitRequest instance = new RetrofitRequest();

    public static RetrofitRequest getInstance() {
        return instance;
    }

    public StudentApi getService() {
        return ApiService.getInstance().getBaseApi();
    }
}
