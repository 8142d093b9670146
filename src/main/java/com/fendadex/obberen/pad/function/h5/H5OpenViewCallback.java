/*
 * Final carrier of the handler, the parsed request and its param. H5EventHandler registers it as a
 * listener with the mmears service for en_open_preView.
 */
package com.fendadex.obberen.pad.function.h5;

import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.h5_page_params.H5BaseData;

public final class H5OpenViewCallback implements RouterService.Mmears.MmearsListener {

    public final H5EventHandler handler;
    public final H5BaseData data;
    public final JsonObject params;

    public H5OpenViewCallback(H5EventHandler handler, H5BaseData data, JsonObject params) {
        this.handler = handler;
        this.data = data;
        this.params = params;
    }
}
