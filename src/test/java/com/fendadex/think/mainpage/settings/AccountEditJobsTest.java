/*
 * Drives the account page inside ParentSettingsActivity through one long sequence against the test
 * server: opening it before user info arrives, editing profile fields, binding an email, the
 * cancel-account notice and a password change with an SMS code. page finds AccountInfoMainFragment
 * and waits until its child fragment with tag 0 to 3 shows. pickDate, pickRow, top, texts,
 * shownText and views walk dialog and page view trees to reach wheels, buttons and text. The steps
 * depend on order: the board must be back before its labels are used, and one SMS code is reused
 * across three attempts.
 */
package com.fendadex.think.mainpage.settings;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static com.fendadex.think.mainpage.login.LoginMoreJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.backend.MainPageService;
import com.fendadex.common.widget.CustomInputView;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.account.AccountInfoMainFragment;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.setting.ParentSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The account page of the parent settings: edit info, email, change password, cancel the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountEditJobsTest {
    private HomePage home;
    /**
     * Set once the parent check is passed; page reads its fragments, so it must be set before any
     * page call.
     */
    private ParentSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // Reuses ParentSettingsJobTest's signed-in setup; the account is 13800000000 with password
        // abc123, as the later checks assume.
        home = ParentSettingsJobTest.signedInHome();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void accountPageEditsInfoEmailAndPassword() throws Exception {
        // Opened before the user info has come in, as right after a sign-in: change password and
        // the WeChat label wait for it.
        UserInfoManager.saveMyInfo(null);
        home.openView("system_setting", "{}");
        // The parent check is answered before the settings activity is taken as started.
        ParentSettingsJobTest.answerParentCheck(true);
        settings = started(ParentSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        settings.findViewById(R.id.tv_change_psw).performClick();
        settings.findViewById(R.id.tv_wechatBindState).performClick();
        HomePage.idle();
        // Searches the text of every showing dialog for the phone-not-bound message.
        assertFalse(shownText().contains("还没有绑定手机哦!"));
        // Fetching the info synchronously lets the waiting screen fill in, after which the phone
        // number shows.
        UserInfoManager.fetchMyInfo().blockingFirst();
        assertTrue(until(() -> holds(screen, "13800000000")));

        // Edit info: name, English name, girl, a birthday and a grade picked, saved; the board reads it back.
        settings.findViewById(R.id.tv_edit).performClick();
        // Tag 2 is the edit form.
        View edit = page("2");
        ((CustomInputView) edit.findViewById(R.id.tv_Name)).setText("小安");
        ((CustomInputView) edit.findViewById(R.id.tv_English)).setText("Annie");
        edit.findViewById(R.id.rb_girl).performClick();
        edit.findViewById(R.id.civ_birthday).performClick();
        // The month wheel is set to 3, and the board later shows 2015-03-07, so this wheel counts
        // months from 1.
        pickDate(2015, 3, 7);
        edit.findViewById(R.id.civ_class).performClick();
        // Row 4 of the grade list is 小学二年级, which the server later reports as attendClass 5.
        pickRow(R.id.rv_list, 4);
        assertEquals("小学二年级", ((CustomInputView) edit.findViewById(R.id.civ_class)).getText());
        edit.findViewById(R.id.tv_ok).performClick();
        assertTrue(until(() -> toastShows("修改成功")));
        View board = page("0");
        assertTrue(until(() -> holds(board, "中文昵称：小安")));
        // Only a prefix is compared: name, English name, sex, birthday, grade, phone, then two 未绑定
        // bind states, in view order.
        assertTrue(texts(board), texts(board).startsWith("中文昵称：小安|英名昵称：Annie|学生性别：女孩|学生生日：2015-03-07|学生年级：小学二年级|13800000000|未绑定|未绑定|"));
        MyInfoBean info = UserInfoManager.fetchMyInfo().blockingFirst().getData();
        // Sex 2 is what the server holds for the girl choice.
        assertEquals("小安 2 2015-03-07 5", info.getName() + " " + info.getSex() + " " + info.getBirthday() + " " + info.getAttendClass());

        // Email: set, saved; the board shows it bound and the email page reads it back.
        board.findViewById(R.id.tv_emailBindState).performClick();
        View email = page("3");
        ((CustomInputView) email.findViewById(R.id.tv_email)).setText("ann@example.com");
        email.findViewById(R.id.tv_ok).performClick();
        // Polls the board's email label until the server's answer updates it.
        assertTrue(until(() -> "已绑定".contentEquals(((TextView) board.findViewById(R.id.tv_emailBindState)).getText())));
        assertEquals("ann@example.com", UserInfoManager.fetchMyInfo().blockingFirst().getData().getEmail());
        board.findViewById(R.id.tv_emailBindState).performClick();
        // Reopening the email page reads the saved address back; that page is then cancelled so
        // the board returns.
        assertEquals("ann@example.com", ((CustomInputView) page("3").findViewById(R.id.tv_email)).getText());
        page("3").findViewById(R.id.tv_cancel).performClick();
        HomePage.idle();

        // Change password: the account's phone locked in, an SMS code sent.
        board.findViewById(R.id.tv_change_psw).performClick();
        View pwd = page("1");
        // The phone field is filled from the account once the page loads and is disabled, so the
        // code can only go to that number.
        assertTrue(until(() -> "13800000000".contentEquals(((EditText) pwd.findViewById(R.id.et_phone)).getText())));
        assertFalse(pwd.findViewById(R.id.et_phone).isEnabled());

        // Cancel the account: only the contact text; its button closes it, the user stays signed in.
        pwd.findViewById(R.id.tv_cancelLogin).performClick();
        assertTrue(until(() -> shownText().contains("暂时不提供自助注销帐号功能")));
        // shownView finds the notice's OK button; tapping it only closes the notice.
        shownView(R.id.tv_ok).performClick();
        HomePage.idle();
        assertFalse(shownText().contains("暂时不提供自助注销帐号功能"));
        // The notice must not end the session.
        assertTrue(SessionManager.isLoggedIn());

        pwd.findViewById(R.id.tv_getCode).performClick();
        assertTrue(until(() -> home.server.lastCode("13800000000") != null));
        String code = home.server.lastCode("13800000000");
        // A wrong code, then a new password of the wrong form, are refused; the right ones are taken.
        changePassword(pwd, code.equals("1234") ? "4321" : "1234", "newpass1");
        assertTrue(until(() -> toastShows("验证码错误或已过期")));
        // Three characters, under the six minimum, sent with the right code.
        changePassword(pwd, code, "ab1");
        assertTrue(until(() -> toastShows("密码需为6-16位字母或数字")));
        MainPageService service = MainPageService.of(home.server);
        // Neither refused attempt may change the stored password.
        assertEquals("abc123", service.password("13800000000"));
        changePassword(pwd, code, "newpass1");
        assertTrue(until(() -> toastShows("修改成功") && "newpass1".equals(service.password("13800000000"))));
        assertTrue(until(() -> board.isShown()));
        // A direct API login checks that the new password works and that the old one now fails
        // with the server's message.
        assertEquals("13800000000", login("newpass1").getData().getMobile());
        assertEquals("手机号或密码错误", assertThrows(RuntimeException.class, () -> login("abc123")).getMessage());
    }

    private static UserBean login(String password) {
        // blockingFirst turns an error from the call into a thrown RuntimeException, which the
        // assertThrows above relies on.
        return ApiService.getInstance().getLoginApi().login(new LoginBean("13800000000", password, 86, "pad-1")).blockingFirst();
    }

    private static void changePassword(View page, String code, String password) throws Exception {
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        ((EditText) page.findViewById(R.id.et_pws)).setText(password);
        // tv_register is the submit button on the password page too.
        page.findViewById(R.id.tv_register).performClick();
        HomePage.idle();
    }

    /** The view of the account page with this tag (0 board, 1 password, 2 edit, 3 email), once shown. */
    private View page(String tag) throws InterruptedException {
        // Keeps the last AccountInfoMainFragment among the activity's fragments; the copy below is
        // effectively final, so the lambda can read it.
        AccountInfoMainFragment main = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) if (f instanceof AccountInfoMainFragment) main = (AccountInfoMainFragment) f;
        AccountInfoMainFragment account = main;
        assertTrue(until(() -> {
            Fragment f = account.getChildFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getView().isShown();
        }));
        // The tag lookup is repeated after the wait, which has just seen the fragment shown.
        return account.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Turns the date picker's wheels to this date and taps its 确定 button. */
    private static void pickDate(int year, int month, int day) throws Exception {
        // Waits for a dialog with number wheels on top; the wheels are taken in view order as
        // year, month and day.
        assertTrue(until(() -> !views(top(), NumberPicker.class).isEmpty()));
        List<NumberPicker> wheels = views(top(), NumberPicker.class);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        List<Button> buttons = views(top(), Button.class);
        // The buttons are expected in the order 取消 then 确定, and this check fails the test if the
        // dialog differs.
        assertEquals("取消|确定", buttons.get(0).getText() + "|" + buttons.get(1).getText());
        buttons.get(1).performClick();
        HomePage.idle();
    }

    /** Taps a row of the shown dialog's list. */
    private static void pickRow(int listId, int position) throws Exception {
        // shownView throws AssertionError while the list is not shown, so that error is caught and
        // counted as not yet.
        assertTrue(until(() -> {
            try {
                return shownView(listId) != null;
            } catch (AssertionError e) {
                return false;
            }
        }));
        RecyclerView rows = (RecyclerView) shownView(listId);
        // A 900 by 1800 layout makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can return the row asked for.
        rows.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 900, 1800);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        HomePage.idle();
    }

    private static View top() {
        Dialog last = null;
        // The last showing dialog in Robolectric's list is taken as the top one.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) last = d;
        // With no dialog showing, an empty detached View comes back, so views finds nothing and
        // pickDate keeps waiting.
        return last == null ? new View(org.robolectric.RuntimeEnvironment.getApplication()) : last.getWindow().getDecorView();
    }

    /** The texts of a page's views, in order, joined by |. */
    private static String texts(View page) {
        StringBuilder all = new StringBuilder();
        // The first text gets no leading bar: texts A and B give A|B.
        for (TextView t : views(page, TextView.class)) all.append(all.length() == 0 ? "" : "|").append(t.getText());
        return all.toString();
    }

    /** All the text the showing dialogs hold. */
    private static String shownText() {
        StringBuilder all = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each text ends with a newline, so contains checks can match text across several
            // views.
            if (d.isShowing()) for (TextView t : views(d.getWindow().getDecorView(), TextView.class)) all.append(t.getText()).append('\n');
        }
        return all.toString();
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, parent before children: this gives the view order that texts, pickDate and
        // the button check rely on.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

}
