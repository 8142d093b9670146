/*
 * Runs the boutique video course from the home page through to its report. After sign-in, the
 * filesystem is given free space and the OkDownload provider is set up. The page's requestOpenView
 * then starts BoutiqueVideoActivity; the started intent is taken from the application's shadow and
 * the activity is built from it. The video is played through, backing out shows the three-star
 * report dialog, and tapping share leads to an envelope whose QR image must become a bitmap.
 */
package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.airecord.boutique.BoutiqueVideoActivity;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The boutique video course from the home's action, watched through, its star report and the envelope with its share code. */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueVideoJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000022", "pw1234", "Lan");
        // Registers the root path with 262144 blocks in total, free and available alike, so any
        // space check sees it as empty.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // Gives OkDownload its context; HomePage.close clears it again.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void boutiqueVideoWatchedThroughGivesItsStarReport() throws Exception {
        home.openView("boutique_video_record_course", LessonSteps.videoCourse(12, "分数的认识", 811, 911, "res_b1", "fraction1.mp4").toString());
        // A started activity is only recorded by Robolectric, not run, so the test waits until one
        // is recorded.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoutiqueVideoActivity.class.getName(), started.getComponent().getClassName());
        // Built by hand from the recorded intent, with its extras.
        BoutiqueVideoActivity activity = Robolectric.buildActivity(BoutiqueVideoActivity.class, started).setup().get();
        idle();
        assertEquals("分数的认识", ((TextView) activity.findViewById(R.id.tv_title_boutique_video)).getText().toString());

        // Only once the video has ended is the play-again button shown.
        playedThrough(activity.findViewById(R.id.vv_boutique_video));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_again_boutique_video).getVisibility());
        activity.findViewById(R.id.iv_boutique_video_back).performClick();
        // Leaving the watched video is what brings up the star report dialog.
        assertTrue(eventually(() -> dialogShows("本课获得3颗星星")));

        shownView(R.id.ll_share_report).performClick();
        // shownView throws while no showing dialog has the envelope view yet; the catch turns that
        // into false so eventually keeps idling until the QR bitmap is set.
        assertTrue(eventually(() -> {
            try {
                return ((ImageView) shownView(R.id.iv_qr_envelope)).getDrawable() instanceof BitmapDrawable;
            } catch (AssertionError none) {
                return false;
            }
        }));
    }
}
