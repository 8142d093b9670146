/*
 * Drives the SMS verification step: it requests a code, runs a 60-second resend countdown and
 * checks the phone format. Results reach the UI through three lazily created LiveData fields: tip
 * messages, countdown ticks and a code-sent flag. Their getters must run before sendCode or
 * startCountdown post to them. restoreCountdown reads a saved start time back through
 * KvCountDown.create(), so the first getCountdownState call can resume an unfinished countdown.
 * The verification token from a successful send is broadcast on the EventBus under
 * "verificationCodeToken".
 */
package com.fendadex.think.mainpage.login;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.VerificationCodeRequestBean;
import com.fendadex.obberen.pad.bean.VerificationCodeResponseBean;
import com.fendadex.obberen.pad.helper2.CountdownUtils;

import java.util.concurrent.TimeUnit;

public class VerificationViewModel extends LoadingViewModel {


    private MutableLiveData<TipState> tipState;

    private MutableLiveData<CountDown> countdownState;
    private MutableLiveData<Boolean> codeSent;

    private boolean active = true;


    public MutableLiveData<TipState> getTipState() {
        if (tipState == null) {
            tipState = new MutableLiveData<>();
        }
        return tipState;
    }

    /**
     * An empty phone only posts a tip and starts neither the countdown nor the request. Otherwise
     * the countdown starts before the request is sent, so resending stays locked even if the
     * request fails. smsType is sent as its decimal string.
     */
    @SuppressLint("AutoDispose")
    public void sendCode(String phone, int countryCode, int smsType) {
        if (StringUtils.isEmpty(phone)) {
            TipState tipState = new TipState();
            tipState.message = "请输入手机号码";
            this.tipState.postValue(tipState);
            return;
        }
        startCountdown(60); //<--- 倒计时开始
        ApiService.getInstance().getAicApi().sendVerificationCode(new VerificationCodeRequestBean(phone, smsType + "", "", countryCode))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<VerificationCodeResponseBean>>(this) {

                    @Override
                    public boolean onFailure(Throwable throwable) {
                        codeSent.postValue(false);
                        return false;
                    }

                    @Override
                    public void onSuccess(HttpResponse<VerificationCodeResponseBean> verificationCodeResponseBeanHttpResponse) {
                        // The token is broadcast only for a 200 code with data, but codeSent is
                        // posted true on every success callback, including other codes.
                        if (verificationCodeResponseBeanHttpResponse != null && verificationCodeResponseBeanHttpResponse.getCode() == 200 &&
                                verificationCodeResponseBeanHttpResponse.getData() != null) {
                            EventBus.getInstance().post(verificationCodeResponseBeanHttpResponse.getData().getVerificationCodeToken(), "verificationCodeToken");
                        }
                        codeSent.postValue(true);
                    }
                });

    }

    public void deactivate() {
        this.active = false;
    }

    /**
     * interval(0, 1s) emits at once and then once per second, and take(lastSecond) stops it after
     * lastSecond ticks. For 60, the value steps 59, 58 … 0, and the 60th tick, about 59 seconds
     * in, sets enable to true. The start time is stamped with the current time here.
     */
    public void startCountdown(int lastSecond) {

        KvCountDown kvCountDown = KvCountDown.create();
        kvCountDown.setStartTime(System.currentTimeMillis());
        kvCountDown.setLastSecond(lastSecond);
        kvCountDown.setEnable(false);

        Observable.interval(0, 1L, TimeUnit.SECONDS)
                .take(lastSecond)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // The clamp keeps the count at 0 or above. With take(lastSecond), the
                        // final tick lands exactly on 0.
                        int current = kvCountDown.getLastSecond() - 1;
                        if (current < 0) {
                            current = 0;
                        }
                        kvCountDown.setLastSecond(current);
                        kvCountDown.setEnable(kvCountDown.getLastSecond() == 0);
                        countdownState.postValue(kvCountDown);
                    }
                });
    }

    /**
     * A non-null getCurrent() means a countdown was recorded earlier. The remaining seconds are
     * clamped at 0. Only a value of 1 to 59 resumes the countdown (for example, 45 restarts it
     * from 45); 0 or 60 and above posts an enabled state instead.
     */
    private void restoreCountdown() {
        KvCountDown kvCountDown = KvCountDown.create();
        if (kvCountDown.getCurrent() != null) {
            int lastSecond = CountdownUtils.remainingSeconds(kvCountDown.getStartTime(), 60);
            if (lastSecond < 0) {
                lastSecond = 0;
            }

            if (lastSecond > 0 && lastSecond < 60) {
                // startCountdown stamps the current time, so the earlier start time must be read
                // before calling it.
                long startTime = kvCountDown.getStartTime();
                startCountdown(lastSecond);
                // Keep the original start time so later restores measure from the first send.
                kvCountDown.setStartTime(startTime);
            } else {
                kvCountDown.setEnable(true);
                countdownState.postValue(kvCountDown);
            }

        } else {
            // With no recorded countdown, a default CountDown is posted.
            countdownState.postValue(new CountDown());
        }
    }

    /**
     * The pattern requires 11 characters: three digits, four digits or asterisks, then four
     * digits, so "138****1234" passes. A valid number posts an empty TipState to clear the message
     * and starts a 60-second countdown without sending a request.
     */
    public void validatePhone(String phone) {
        TipState tipState = new TipState();
        if (StringUtils.isEmpty(phone)) {
            tipState.message = "手机号码格式不正确";
            this.tipState.postValue(tipState);
            return;
        }

        if (!phone.matches("^\\d{3}[\\d|\\*]{4}\\d{4}$")) {
            tipState.message = "手机号码格式不正确";
            this.tipState.postValue(tipState);
        } else {
            this.tipState.postValue(tipState);
            startCountdown(60); //<--- 倒计时开始
        }
    }

    public MutableLiveData<Boolean> getCodeSent() {
        if (codeSent == null) {
            codeSent = new MutableLiveData<>();
        }
        return codeSent;
    }

    /**
     * The first call creates the LiveData and restores the countdown straight away, so the restore
     * runs once per view model and always has a target to post to.
     */
    public MutableLiveData<CountDown> getCountdownState() {
        if (countdownState == null) {
            countdownState = new MutableLiveData<>();
            restoreCountdown();
        }
        return countdownState;
    }

    public static class TipState {
        public String message;
    }

}
