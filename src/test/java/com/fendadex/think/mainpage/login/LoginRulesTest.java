/*
 * Checks the input rules of VerificationViewModel, BindPhoneViewModel and ResetPasswordViewModel
 * directly, with no screen or server. Each test calls the LiveData getter first, runs a validating
 * call, idles the main looper so any posted value lands, and then reads the message or the field
 * error.
 */
package com.fendadex.think.mainpage.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone and code checks the login screens rest on (before any request is sent). */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void phoneNumbersAreElevenDigitsMaskedOrNot() {
        VerificationViewModel model = new VerificationViewModel();
        model.getTipState();
        // Ten digits, one short of eleven, so the format message is expected.
        model.validatePhone("1380000000");
        // The result is read only after the main looper is idled, since the model may post it
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码格式不正确", model.getTipState().getValue().message);
        // Eleven characters with the middle four masked by stars are accepted, and the message
        // goes back to null.
        model.validatePhone("138****1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(model.getTipState().getValue().message);
        // An empty phone is refused with its own message when a code is requested.
        model.sendCode("", 86, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入手机号码", model.getTipState().getValue().message);
    }

    @Test
    public void bindingAPhoneTakesAFourDigitCode() {
        BindPhoneViewModel model = new BindPhoneViewModel();
        model.getFormErrors();
        model.bindPhone(86, "", "1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的手机号码", model.getFormErrors().getValue().phoneError);
        // A valid phone with a letter in the code: the code error is set, and the phone error from
        // the first call is cleared.
        model.bindPhone(86, "13800000000", "12a4");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的验证码", model.getFormErrors().getValue().codeError);
        assertNull(model.getFormErrors().getValue().phoneError);
    }

    @Test
    public void aNewPasswordIsSixToSixteenLettersOrDigits() {
        ResetPasswordViewModel model = new ResetPasswordViewModel();
        model.getFormState();
        // Five characters, one under the six minimum, with a valid phone and code.
        model.resetPassword(null, 86, "13800000000", "1234", "abc12", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入6-16位字母或数字", model.getFormState().getValue().passwordError);
        // A three-digit code with a valid password: only the code rule can fail here.
        model.resetPassword(null, 86, "13800000000", "123", "abc123", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的验证码", model.getFormState().getValue().codeError);
    }
}
