package com.fendadex.think.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendadex.backend.AfterClassService;
import com.fendadex.backend.LiveService;
import com.fendadex.mediaprojection.service.MediaProjectionService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;

/** The little teacher from the home's action: the chapter's explanation link found, the courseware fetched, the explanation page with its details and its class's title; the video recorded (screen capture), submitted through COS, waiting for review; once the teacher commented it, the submit page, the comment, the share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LittleTeacherJobTest.RecorderDevice.class)
public class LittleTeacherJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000014", "abc123", "小芳");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    private void open() throws Exception {
        home.openView("little_teacher", "{\"teacherVideoStatus\":{\"status\":0},\"data\":{\"chapterId\":41,\"liveId\":505,\"chapterName\":\"第6课 数一数\","
                + "\"courseResourceId\":\"res_lt1\",\"courseCategory\":\"math\",\"courseStep\":\"6\",\"courseType\":\"13\"},\"publicConfig\":"
                + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
    }

    /** The system's answer to the screen-capture consent: granted, with the projection token (a projection that does nothing more). */
    private static Intent projectionGranted() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return token;
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    return type == int.class ? (Object) 0 : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The device's recorder: on stop the encoded video is in the file the app chose (its bitrate and first frame readable). */
    @Implements(MediaRecorder.class)
    public static class RecorderDevice extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                java.nio.file.Files.write(new java.io.File(getOutputPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
    }

    @Test
    public void theLittleTeacherOpensTheExplanationAndThenTheTeachersComment() throws Exception {
        // The class the explanation is about, over an hour ago.
        LiveService.of(home.server).scheduleClass(505, "第6课 数一数", "res_lt1", -3600);
        open();
        HomeworkLittleVideoFragmentNew explanation = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        // The explanation's details: due in 48 hours from the first look; titled with the class's chapter.
        TextView limit = explanation.getView().findViewById(R.id.btn_limit_time);
        assertTrue(HomePage.eventually(() -> limit.getText().toString().startsWith("剩余时间：")));
        assertEquals("第6课 数一数", ((TextView) explanation.getView().findViewById(R.id.tv_courseware_title)).getText().toString());
        // Nothing uploaded yet: the record button opens the recording page.
        explanation.getView().findViewById(R.id.btn_record).performClick();
        HomeworkLittleVideoRecordFragment record = AfterClassPages.awaitPage(home, HomeworkLittleVideoRecordFragment.class);

        // Recording: the screen-capture consent answered with a projection, the countdown, the recorder started and stopped.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaProjectionService.class),
                service.onBind(new Intent(app, MediaProjectionService.class)));
        View face = record.getView().findViewById(R.id.btn_record).findViewById(R.id.bg);
        Bitmap startFace = ((BitmapDrawable) face.getBackground()).getBitmap();
        face.performClick();
        HomePage.idle();
        ShadowActivity activity = shadowOf(home.controller.get());
        ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
        assertTrue("the capture consent asked", consent != null);
        activity.receiveResult(consent.intent, Activity.RESULT_OK, projectionGranted());
        HomePage.idle();
        HomePage.idle();
        assertFalse("the button's face turns to stop", ((BitmapDrawable) face.getBackground()).getBitmap().sameAs(startFace));
        face.performClick();
        HomeworkLittleVideoSubmitFragment recorded = AfterClassPages.awaitPage(home, HomeworkLittleVideoSubmitFragment.class);
        // Submit: the video and its cover uploaded to COS, the work handed in, the page in review.
        recorded.getView().findViewById(R.id.btn_submit).performClick();
        assertTrue("uploaded", HomePage.eventually(() -> HomePage.toastShows("上传成功")));
        assertEquals("审核中", ((TextView) recorded.getView().findViewById(R.id.tv_review)).getText().toString());
        recorded.onBackPressedSupport();
        HomePage.idle();
        record.onBackPressedSupport();
        HomePage.idle();
        explanation.onBackPressedSupport();
        HomePage.idle();

        // Opened again, the work is handed in and waits for the teacher.
        open();
        HomeworkLittleVideoFragmentNew again = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        assertTrue(HomePage.eventually(() -> "已完成".contentEquals(((TextView) again.getView().findViewById(R.id.btn_limit_time)).getText())));
        again.getView().findViewById(R.id.btn_record).performClick();
        HomeworkLittleVideoSubmitFragment handedIn = AfterClassPages.awaitPage(home, HomeworkLittleVideoSubmitFragment.class);
        assertEquals("待点评", ((TextView) handedIn.getView().findViewById(R.id.tv_comment)).getText().toString());
        handedIn.onBackPressedSupport();
        HomePage.idle();
        again.onBackPressedSupport();
        HomePage.idle();

        // The video was uploaded and the teacher has reviewed and commented it: the record button leads to the submit page, the comment, the share.
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        AfterClassService.of(home.server).reviewLittleTeacher(uid, 505, home.server.getBaseUrl() + "/lt/505.mp4", "王老师", "讲得很清楚！", 1);
        open();
        explanation = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        HomeworkLittleVideoFragmentNew shown = explanation;
        assertTrue(HomePage.eventually(() -> "已完成".contentEquals(((TextView) shown.getView().findViewById(R.id.btn_limit_time)).getText())));
        explanation.getView().findViewById(R.id.btn_record).performClick();
        HomeworkLittleVideoSubmitFragment submit = AfterClassPages.awaitPage(home, HomeworkLittleVideoSubmitFragment.class);
        assertEquals("已点评", ((TextView) submit.getView().findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(View.VISIBLE, submit.getView().findViewById(R.id.btn_share).getVisibility());
        submit.getView().findViewById(R.id.ic_teacher_comment).performClick();
        assertTrue("the teacher's comment", HomePage.eventually(() -> HomePage.dialogShows("讲得很清楚！")));
        submit.getView().findViewById(R.id.btn_share).performClick();
        HomePage.idle();
        android.widget.ImageView qr = (android.widget.ImageView) HomePage.shownView(R.id.iv_qr_code);
        assertTrue("the share's QR code", HomePage.eventually(() -> qr.getDrawable() != null));
        submit.onBackPressedSupport();
        HomePage.idle();
        explanation.onBackPressedSupport();
        HomePage.idle();

        // The teacher's comment sends it back (点评不通过): 重新提交 opens a new recording page, and the home closed over it (tearDown) closes without an exception.
        AfterClassService.of(home.server).reviewLittleTeacher(uid, 505, home.server.getBaseUrl() + "/lt/505.mp4", "王老师", "声音再大一点。", 2);
        open();
        HomeworkLittleVideoFragmentNew last = AfterClassPages.awaitPage(home, HomeworkLittleVideoFragmentNew.class);
        assertTrue(HomePage.eventually(() -> "已完成".contentEquals(((TextView) last.getView().findViewById(R.id.btn_limit_time)).getText())));
        last.getView().findViewById(R.id.btn_record).performClick();
        AfterClassPages.awaitPage(home, HomeworkLittleVideoSubmitFragment.class).getView().findViewById(R.id.btn_resubmit).performClick();
        AfterClassPages.awaitPage(home, HomeworkLittleVideoRecordFragment.class);
    }
}
