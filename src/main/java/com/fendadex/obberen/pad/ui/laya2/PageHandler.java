package com.fendadex.obberen.pad.ui.laya2;

import com.google.gson.JsonArray;

/**
 * Handles the courseware's page messages (mainType 2) that BaseLayaActivity passes on.
 */
public interface PageHandler {

    void showAISpirit(String act, JsonArray pages);

    void onPageStatusChange(JsonArray pages);

    void onLockStatusChange(String act);

    void onPageReset();
}
