/*
 * Drives the child's profile form end to end against the test server. The test fetches the current
 * info, opens homePage_userInfo, fills in the name, birthday and grade, hands the form a photo
 * file and saves. It then reads the profile back from the server and checks that the avatar was
 * uploaded. A second save with an empty name must show the name error and leave the form open.
 * setUp sets the global app config before signing in, and tearDown clears it, because that config
 * is static and would otherwise carry over to the next test.
 */
package com.fendadex.think.mainpage.account;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.widget.CustomInputView;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;

import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The child's profile from the home's homePage_userInfo, the avatar uploaded through the COS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    /**
     * Decoded with android.util.Base64 into the photo file that the form uploads as the avatar.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        // The app's config as the start leaves it (the home reads it when the user changes).
        String config = new OkHttpClient().newCall(new Request.Builder().url(home.server.getBaseUrl() + "/api/aic-config/open-api/appConfig")
                .post(RequestBody.create(null, "{}")).build()).execute().body().string();
        // Gson binds the response's data member to AppConfigBean. A response without data yields
        // null, which leaves the config unset.
        GlobalState.setAppConfig(new Gson().fromJson(JsonParser.parseString(config).getAsJsonObject().get("data"), AppConfigBean.class));
        // This must follow setAppConfig; in the other order, the home would find no config when
        // the user changes.
        home.signIn("13800000000", "abc123", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        // GlobalState outlives the test, so the config is reset to null here.
        GlobalState.setAppConfig(null);
    }

    @Test
    public void profileIsSavedWithItsAvatarAndReadBack() throws Exception {
        // The permissions are granted before the form opens, so the photo flow meets no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // This blocking fetch completes before the page is opened.
        UserInfoManager.fetchMyInfo().blockingFirst();
        home.openView("homePage_userInfo", "{}");
        // The account line masks 13800000000 as 138****0000, keeping the first three and the last
        // four digits.
        assertTrue(until(() -> dialogShows("当前账号： 138****0000")));
        shownView(R.id.iv_selectPhoto).performClick();
        assertTrue(until(() -> isShown(R.id.tv_ok)));
        ((CustomInputView) shownView(R.id.tv_Name)).setText("小明");
        ((CustomInputView) shownView(R.id.civ_birthday)).setText("2016-05-04");
        shownView(R.id.civ_class).performClick();
        assertTrue(until(() -> isShown(R.id.rv_list)));
        RecyclerView grades = (RecyclerView) shownView(R.id.rv_list);
        grades.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grades.layout(0, 0, 800, 1200);
        // The grade list is measured and laid out at 800×1200 first, because without layout the
        // RecyclerView has no child views to click; child 3 is then tapped.
        grades.getChildAt(3).performClick(); // 小学一年级
        // The picked photo, as the album hands it to the dialog.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The photo is written to the cache dir, and its path is set directly on the first
        // fragment's FillDataViewModel, so no album is involved.
        Files.write(photo.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        ((BaseFragment<?>) home.controller.get().getSupportFragmentManager().getFragments().get(0))
                .getViewModel(FillDataViewModel.class).setAvatarPath(photo.getPath());
        shownView(R.id.tv_ok).performClick();
        assertTrue(until(() -> toastShows("用户信息更新成功")));

        MyInfoBean info = UserInfoManager.fetchMyInfo().blockingFirst().getData();
        assertEquals("小明", info.getName());
        assertEquals("2016-05-04", info.getBirthday());
        // getGradeName turns the stored attendClass back into the label that was tapped in the
        // list.
        assertEquals("小学一年级", UserInfoManager.getGradeName(info.getAttendClass()));
        assertTrue(info.getAvatar(), info.getAvatar().contains("/app/student/normal/"));
        // The avatar URL is absolute; cutting off the base URL leaves the path by which getUpload
        // finds the stored file.
        assertNotNull("the avatar is stored", home.server.getUpload(info.getAvatar().substring(home.server.getBaseUrl().length())));

        // Saved again with the name cleared: the name's error, not the earlier save's success; the form stays.
        HomePage.idle();
        // Reopens the form through the photo button, so the second save starts from the saved
        // profile.
        shownView(R.id.iv_selectPhoto).performClick();
        assertTrue(until(() -> isShown(R.id.tv_ok)));
        ((CustomInputView) shownView(R.id.tv_Name)).setText("");
        shownView(R.id.tv_ok).performClick();
        assertTrue(until(() -> toastShows("名字尚未填写或格式有误")));
        assertTrue("the form stays open", isShown(R.id.tv_ok));
    }

    /**
     * shownView throws AssertionError when no view with this id is shown. That case counts as not
     * shown, so until can keep polling instead of failing.
     */
    private static boolean isShown(int id) {
        try {
            return shownView(id).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }
}
