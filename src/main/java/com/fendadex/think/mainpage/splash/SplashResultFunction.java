/*
 * Passes a Boolean success flag and a JsonObject to SplashActivity.onStartupResult, then returns
 * the JsonObject unchanged, so the combined result still flows downstream through one shared
 * stateless instance.
 */
package com.fendadex.think.mainpage.splash;

import io.reactivex.functions.BiFunction;

import com.google.gson.JsonObject;

public final class SplashResultFunction implements BiFunction {

    public static final SplashResultFunction INSTANCE = new SplashResultFunction();

    private SplashResultFunction() {}

    @Override
    public Object apply(Object o, Object o1) throws Exception {
        Boolean isSuccess = (Boolean) o;
        JsonObject jsonObject = (JsonObject) o1;
        SplashActivity.onStartupResult(isSuccess, jsonObject);
        return jsonObject;
    }
}
