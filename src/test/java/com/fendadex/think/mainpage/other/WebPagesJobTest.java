/*
 * Tests the home's web-page actions. open_link starts WebActivity on the given URL, and its JS
 * bridge handles pay and picture saving. open_activity_link starts ActWebActivity.
 * req_agreement_list starts AgreementContainerActivity, which shows agreement text with a region
 * switch. started takes the next activity the app launched, checks its class and builds it from
 * that intent; bridge calls go through reflection on the object registered under
 * BridgeWebView.JS_OBJECT, as page script would call it.
 */
package com.fendadex.think.mainpage.other;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.wxapi.WXPayEntryActivity;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.webset.CustomWebView;
import com.fendadex.think.mainpage.setting.AgreementContainerActivity;
import com.fendadex.think.mainpage.setting.AgreementFragment;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;

/** Web pages from the home (open_link, open_activity_link), their JS bridge and WeChat Pay's result, the agreements with their text. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000000", "abc123", "Ann");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /**
     * Waits until the app has started some activity, then takes that intent; the class check fails
     * the test if another activity came first, setup drives the lifecycle to resumed, and idle
     * lets posted work finish.
     */
    public static <T extends Activity> T started(Class<T> type) throws Exception {
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void linkOpensTheWebPageWhosePayComesBackUnpaid() throws Exception {
        String link = home.server.getBaseUrl() + "/act/page.html";
        home.openView("open_link", "{\"link\":\"" + link + "\",\"isPortrait\":0}");
        WebActivity web = started(WebActivity.class);
        // CustomWebView wraps the BridgeWebView whose loads and evaluated scripts the shadow
        // records.
        BridgeWebView view = ((CustomWebView) web.findViewById(R.id.wb_web)).getWebView();
        assertEquals(link, shadowOf(view).getLastLoadedUrl());

        // The page asks to pay through the bridge; WeChat is not on this device, so the app says so.
        Object bridge = shadowOf(view).getJavascriptInterface(BridgeWebView.JS_OBJECT);
        // callHandler is looked up on the runtime class and made accessible, because that class
        // may not be public; invoking it matches the call the page's script makes.
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "AppWechatPay", "{\"appid\":\"wx1\",\"prepayid\":\"p1\"}", "cb1");
        idle();
        assertTrue("the dialog says why", HomePage.dialogShows("未安装微信，无法支付"));

        // WeChat's answer (the billing stand-in: not paid, the user left) reaches the page as status 2.
        PayResp resp = new PayResp();
        // ERR_USER_CANCEL is the code the app must turn into status 2.
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        Bundle extras = new Bundle();
        // toBundle writes the response into extras, in the form the SDK reads them from an
        // incoming intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = 0x28000000;
        // WXPayEntryActivity's SDK checks these message extras before handling the response, and
        // the checksum is computed from the same content, SDK number and package, so all four must
        // agree.
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        // Building and setting up the activity delivers the intent as a launch from WeChat would.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup();
        idle();
        String script = shadowOf(view).getLastEvaluatedJavascript();
        // The callback id cb1 from the pay call ties the answer to that call, and the result JSON
        // arrives escaped as a string argument.
        assertTrue(script, script.contains("jsBridgeCallback(\"cb1\",\"{\\\"status\\\":2}\")"));
    }

    @Test
    public void pageSavesItsPictureToThePictures() throws Exception {
        // Writing to the pictures folder needs storage permission granted on the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = StorageUtils.getExternalPicturesDir();
        // Created beforehand, so listFiles below returns an array rather than null while polling.
        pictures.mkdirs();
        String link = home.server.getBaseUrl() + "/act/page.html";
        home.openView("open_link", "{\"link\":\"" + link + "\",\"isPortrait\":0}");
        WebActivity web = started(WebActivity.class);
        BridgeWebView view = ((CustomWebView) web.findViewById(R.id.wb_web)).getWebView();

        // The page hands a PNG as a data URI, as a canvas gives it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x4 bitmap is enough to give a non-empty PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, as in a canvas data URI.
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        Object bridge = shadowOf(view).getJavascriptInterface(BridgeWebView.JS_OBJECT);
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "SaveImg", data, "cb1");
        assertTrue("the picture is saved", eventually(() -> {
            File[] saved = pictures.listFiles();
            // Exactly one non-empty file: the folder must hold nothing before the save, and the
            // save must write data.
            return saved != null && saved.length == 1 && saved[0].length() > 0;
        }));
    }

    @Test
    public void activityLinkOpensTheActivityPage() throws Exception {
        String link = home.server.getBaseUrl() + "/act/spring.html";
        home.openView("open_activity_link", "{\"link\":\"" + link + "\",\"isPortrait\":0}");
        ActWebActivity page = started(ActWebActivity.class);
        // The WebView is found by walking the window's view tree, because no id is used for it
        // here.
        android.webkit.WebView view = findWebView(page.getWindow().getDecorView());
        assertNotNull(view);
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void agreementListShowsTheAgreementsText() throws Exception {
        home.openView("req_agreement_list", "{\"protoStr\":\"隐私协议\",\"isChina\":1,\"where\":\"home\"}");
        AgreementContainerActivity page = started(AgreementContainerActivity.class);
        // The privacy agreement's text shows (by its mainland or overseas title: the screen switches the region).
        assertTrue(shownAgreement(page), eventually(() -> shownAgreement(page).matches("(?s).*(海外APP-)?隐私协议(（简体）)?的正文。.*")));
    }

    @Test
    public void mainlandAgreementsShowAndTheHintSwitchesToTheOverseasOnes() throws Exception {
        home.openView("req_agreement_list", "{\"protoStr\":\"隐私协议\",\"isChina\":1,\"where\":\"home\"}");
        AgreementContainerActivity page = started(AgreementContainerActivity.class);
        assertTrue(shownAgreement(page), eventually(() -> shownAgreement(page).contains("隐私协议的正文。")));

        // The hint offers the overseas agreements; its link switches to them.
        TextView hint = page.findViewById(R.id.tv_regionTips);
        // The hint shows because the action asked for isChina 1.
        assertTrue(hint.isShown());
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        // The first clickable span in the hint is taken as the switch link.
        links[0].onClick(hint);
        assertTrue(shownAgreement(page), eventually(() -> shownAgreement(page).contains("海外APP-隐私协议（简体）的正文。")));
    }

    /**
     * Joins the text of every resumed AgreementFragment that has a view, each followed by |; it is
     * empty while none is resumed, so eventually keeps polling.
     */
    private static String shownAgreement(FragmentActivity page) {
        StringBuilder out = new StringBuilder();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgreementFragment && f.isResumed() && f.getView() != null) {
                out.append(((TextView) f.getView().findViewById(R.id.tv_agreement)).getText()).append('|');
            }
        }
        return out.toString();
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null.
     */
    private static android.webkit.WebView findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
