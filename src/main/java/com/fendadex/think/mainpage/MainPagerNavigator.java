/*
 * Registered with ARouter under "/mainpage/navigator", this class lets other modules get launch
 * Intents for this module's screens through RouterNavigator.MainPage without referring to the
 * activity classes. Each build method passes its arguments unchanged to one activity's static
 * factory and returns that Intent without starting it, so the caller starts it. init does nothing,
 * so no setup is needed before the build methods are called.
 */
package com.fendadex.think.mainpage;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.think.mainpage.account.FillDataActivity;
import com.fendadex.think.mainpage.device.DeviceTestActivity;
import com.fendadex.think.mainpage.feedback.FeedbackAndSuggestActivity;
import com.fendadex.think.mainpage.introduction.CoursePreviewListActivity;
import com.fendadex.think.mainpage.login.BindPhoneActivity;
import com.fendadex.think.mainpage.login.CaptchaActivity;
import com.fendadex.think.mainpage.login.LoginActivity;
import com.fendadex.think.mainpage.login.RegisterActivity;
import com.fendadex.think.mainpage.login.ResetPasswordActivity;
import com.fendadex.think.mainpage.login.WechatLoginActivity;
import com.fendadex.think.mainpage.login.WechatLoginPhoneActivity;
import com.fendadex.think.mainpage.other.ActWebActivity;
import com.fendadex.think.mainpage.other.WebActivity;
import com.fendadex.think.mainpage.setting.AgreementContainerActivity;
import com.fendadex.think.mainpage.setting.ParentSettingsActivity;
import com.fendadex.think.mainpage.splash.BannerActivity;
import com.fendadex.think.mainpage.splash.SplashActivity;
import com.fendadex.think.mainpage.splash.UpdateResourcesActivity;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.DataWrap;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;

import java.util.ArrayList;

@Route(path = "/mainpage/navigator")
public class MainPagerNavigator implements RouterNavigator.MainPage {

    /**
     * Left empty because the navigator keeps no state.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Resolves to the splash screen, with showLogout forwarded.
     */
    @Override
    public Intent buildCourseIntent(boolean showLogout) {
        return SplashActivity.getStartIntent(showLogout);
    }

    @Override
    public Intent buildMineIntent() {
        // Resolves to the registration screen.
        return RegisterActivity.createIntent();
    }

    @Override
    public Intent buildTabIntent(int position) {
        // position goes to the parent settings screen as given.
        return ParentSettingsActivity.createIntent(position);
    }

    @Override
    public Intent buildMainIntent() {
        // Resolves to the device test screen.
        return DeviceTestActivity.newIntent();
    }

    @Override
    public Intent buildPlayIntent(String link, boolean fullPortrait) {
        // Resolves to ActWebActivity for link, with fullPortrait forwarded.
        return ActWebActivity.createIntent(link, fullPortrait);
    }

    @Override
    public Intent buildCheckInIntent() {
        // Resolves to the login screen.
        return LoginActivity.getStartIntent();
    }

    @Override
    public Intent buildRankIntent() {
        // Resolves to the course preview list.
        return CoursePreviewListActivity.createIntent();
    }

    @Override
    public Intent buildAboutIntent() {
        // Resolves to the WeChat login screen.
        return WechatLoginActivity.newWechatLoginIntent();
    }

    @Override
    public Intent buildTextIntent(String content, boolean fromLink) {
        // Resolves to the agreement container with content and fromLink.
        return AgreementContainerActivity.newIntent(content, fromLink);
    }

    @Override
    public Intent buildShareIntent(String phone) {
        // Resolves to the WeChat phone login screen for phone.
        return WechatLoginPhoneActivity.newWechatLoginPhoneIntent(phone);
    }

    @Override
    public Intent buildGradeIntent(int isBindWechat, String phone, int show) {
        // All three values go to the captcha screen in the same order.
        return CaptchaActivity.createIntent(isBindWechat, phone, show);
    }

    @Override
    public Intent buildUrlIntent(String phone) {
        // Resolves to the bind-phone screen for phone.
        return BindPhoneActivity.createIntent(phone);
    }

    @Override
    public Intent buildResourceIntent(ArrayList<AppConfigBean.ResList> resList, long length, int type) {
        // Resolves to the resource update screen with the list, length and type.
        return UpdateResourcesActivity.createIntent(resList, length, type);
    }

    @Override
    public Intent buildFeedbackIntent(FeedbackAndSuggestBean info, String cardId, boolean show) {
        // Resolves to the feedback screen with info, cardId and show.
        return FeedbackAndSuggestActivity.createIntent(info, cardId, show);
    }

    @Override
    public Intent buildDataIntent(DataWrap data) {
        // Resolves to the banner screen with data.
        return BannerActivity.createIntent(data);
    }

    @Override
    public Intent buildSettingsIntent() {
        // Resolves to the fill-data screen.
        return FillDataActivity.createIntent();
    }

    @Override
    public Intent buildHomeIntent(boolean show) {
        // Resolves to the reset password screen.
        return ResetPasswordActivity.createIntent(show);
    }

    @Override
    public Intent buildWebIntent(String url, boolean showLogout) {
        // Resolves to WebActivity for url, with showLogout forwarded.
        return WebActivity.createIntent(url, showLogout);
    }
}
