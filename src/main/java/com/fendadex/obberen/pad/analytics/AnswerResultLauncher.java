package com.fendadex.obberen.pad.analytics;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;

import java.util.ArrayList;

/**
 * Opens the answer pager (the child's answers beside the correct ones) from a report screen.
 */
public class AnswerResultLauncher {

    private final FragmentActivity activity;

    private AnswerResultLauncher(FragmentActivity activity) {
        this.activity = activity;
    }

    public static AnswerResultLauncher with(FragmentActivity activity) {
        return new AnswerResultLauncher(activity);
    }

    /** index: the page opened first; resources may be null. */
    public void show(ArrayList<AnswerViewBean> answers, int index, ArrayList<ResourceConfigBean> resources) {
        KlzzNavigator navigator = KlzzNavigator.getInstance(activity);
        navigator.toHomeworkResults(answers, index, resources);
    }
}
