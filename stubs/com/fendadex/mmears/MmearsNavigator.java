/*
 * Each request becomes an Intent: the two URL builders call WebActivity.createIntent(url, false)
 * and drop title and id, and the rest open MmearsStandInActivity with a screen name and the level
 * or JSON. init must run first, since screen() and the start methods use the stored context.
 */
package com.fendadex.mmears;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.think.mainpage.other.WebActivity;
import com.google.gson.JsonObject;

/**
 * STAND-IN for the English (mmears) module's navigator, which is not part of this build: the URL
 * screens open the app's own WebActivity with that URL; every other screen is the one plain
 * MmearsStandInActivity showing what it was handed (the level or the JSON).
 */
@Route(path = "/mmears/navigator")
public class MmearsNavigator implements RouterNavigator.Mmears {

    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    private Intent screen(String name, String handed) {
        return new Intent(context, MmearsStandInActivity.class)
                .putExtra(MmearsStandInActivity.EXTRA_SCREEN, name)
                .putExtra(MmearsStandInActivity.EXTRA_DATA, handed);
    }

    @Override
    public void startAIClass(JsonObject jsonData) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity. A
        // null jsonData is shown as the text "null".
        context.startActivity(screen("AI class", String.valueOf(jsonData)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Intent buildAIChooseIntent(String level) {
        return screen("AI course list", level);
    }

    @Override
    public Intent buildAIEnglishListIntent(String level) {
        return screen("AI English course list", level);
    }

    @Override
    public Intent buildAIChineseListIntent(String level) {
        return screen("AI Chinese course list", level);
    }

    @Override
    public Intent buildSpecialSubjectIntent(String level) {
        return screen("Topic lessons", level);
    }

    @Override
    public void startLiveClass(String jsonData) {
        context.startActivity(screen("Live class", jsonData).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public Intent buildCourseWareIntent(String jsonData) {
        return screen("Courseware", jsonData);
    }

    @Override
    public Intent buildPreviewAndReviewIntent(String json) {
        return screen("Preview and review", json);
    }

    @Override
    public Intent buildEvaluationIntent(String url) {
        return WebActivity.createIntent(url, false);
    }

    @Override
    public Intent buildBrowserIntent(String url, String title, int id) {
        return WebActivity.createIntent(url, false);
    }

    @Override
    public Intent buildEvaluationListIntent() {
        return screen("Assessment center", "");
    }
}
