/*
 * Checks the rating dialog that the page opens with open_classroomAppraise. Each test rates a
 * class through the dialog, confirms, closes every shown dialog, then opens the same param again
 * and reads the saved values back from the reopened dialog. A class of type 1 shows three rating
 * dimensions and a class of type 2 shows four. The second test also covers the rule that a low
 * star count blocks sending until a remark is written.
 */
package com.fendadex.think.live;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import android.view.View;

import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The page's open_classroomAppraise rates a class by the server's dimensions; the rating is saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ClassRatingTest {
    /**
     * Made fresh in setUp for each test and closed in tearDown, so neither test sees the other's
     * dialogs or saved rating.
     */
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000006", "abc123", "小明");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void aRatingIsSavedAndShownWhenTheClassIsRatedAgain() throws Exception {
        // No class 601 is scheduled on the server here, so the dialog names the class by its
        // lecture number, which is the 第601讲 checked two lines below.
        String param = "{\"liveId\":601,\"classType\":1,\"courseType\":2}";
        home.openView("open_classroomAppraise", param);
        assertTrue("the dimensions are shown", eventually(() -> dialogShows("老师讲解：")));
        assertTrue(dialogShows("第601讲"));
        LinearLayout dimensions = (LinearLayout) shownView(R.id.ll_dimensions);
        // A classType of 1 yields three dimensions; the second test's classType 2 yields four.
        assertEquals(3, dimensions.getChildCount());
        ((RatingBar) dimensions.getChildAt(1).findViewById(R.id.rating_Difficulty)).setRating(2);
        ((EditText) shownView(R.id.et_suggest)).setText("有点难");
        shownView(R.id.tv_confirm).performClick();
        assertTrue("saved", eventually(() -> dialogShows("课程评价成功")));
        // Closes every dialog shown so far, so the second opening starts with none left over for
        // dialogShows and shownView to find.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();

        home.openView("open_classroomAppraise", param);
        assertTrue("rated again", eventually(() -> dialogShows("再次发表评价")));
        LinearLayout again = (LinearLayout) shownView(R.id.ll_dimensions);
        // Dimension 1 reads back the 2 set before saving. Dimension 0 was never touched and reads
        // 5, the value it was left at.
        assertEquals(2, (int) ((RatingBar) again.getChildAt(1).findViewById(R.id.rating_Difficulty)).getRating());
        assertEquals(5, (int) ((RatingBar) again.getChildAt(0).findViewById(R.id.rating_Difficulty)).getRating());
        assertEquals("有点难", ((TextView) shownView(R.id.et_suggest)).getText().toString());
    }

    @Test
    public void aLiveClassRatingAsksForARemarkUnderFourStarsAndIsReadBack() throws Exception {
        // The negative offset puts the class start in the past. This lets the dialog show the
        // scheduled class name and its teacher.
        LiveService.of(home.server).scheduleClass(602, "第6课 对称", "cw_602", -3600);
        String param = "{\"liveId\":602,\"classType\":2,\"courseType\":2}";
        home.openView("open_classroomAppraise", param);
        assertTrue("the class and its teacher", eventually(() -> dialogShows("第6课 对称") && dialogShows("王老师")));
        LinearLayout dimensions = (LinearLayout) shownView(R.id.ll_dimensions);
        assertEquals(4, dimensions.getChildCount());
        View confirm = shownView(R.id.tv_confirm);
        // Before any change no dimension is under four stars, so sending is allowed.
        assertTrue(confirm.isEnabled());
        // Three stars for the courseware: a remark is asked for before the rating can be sent.
        RatingBar courseware = dimensions.getChildAt(2).findViewById(R.id.rating_Difficulty);
        courseware.setRating(3);
        // setRating reports the change with fromUser false. Calling the listener directly with
        // true stands in for a finger on the bar.
        courseware.getOnRatingBarChangeListener().onRatingChanged(courseware, 3, true);
        // Three stars is under four, so confirm is disabled and the remark tip is shown.
        assertFalse(confirm.isEnabled());
        assertEquals(View.VISIBLE, shownView(R.id.tv_tips).getVisibility());
        ((EditText) shownView(R.id.et_suggest)).setText("课件有点难");
        // Typing the remark alone enables confirm again; no other step runs between.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue("saved", eventually(() -> dialogShows("课程评价成功")));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();

        home.openView("open_classroomAppraise", param);
        assertTrue("rated again", eventually(() -> dialogShows("再次发表评价")));
        LinearLayout again = (LinearLayout) shownView(R.id.ll_dimensions);
        assertEquals(3, (int) ((RatingBar) again.getChildAt(2).findViewById(R.id.rating_Difficulty)).getRating());
        // Dimension 2 keeps the 3 it was given, and the untouched dimension 3 reads 5.
        assertEquals(5, (int) ((RatingBar) again.getChildAt(3).findViewById(R.id.rating_Difficulty)).getRating());
        assertEquals("课件有点难", ((TextView) shownView(R.id.et_suggest)).getText().toString());
    }
}
