/*
 * Keeps a per-day list of login failures in stored KV data and reports it. On the io scheduler, it
 * loads the saved records, drops those not from today, appends the new failure's time and message,
 * saves the list and sends it as page event 15.
 */
package com.fendadex.obberen.pad.navigator;

import io.reactivex.Observable;

import com.blankj.utilcode.util.TimeUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.bean.LoginErrorRecordBean;
import com.fendadex.obberen.pad.bean.LoginErrorRecordBeanDoKV;
import com.fendadex.obberen.pad.analytics.event.PageEvent;

import java.util.ArrayList;
import java.util.List;

public class LoginErrorRecorder {
    public static void recordLoginError(Throwable throwable) {
        Observable.just(Boolean.TRUE)
                .subscribeOn(RxSchedulers.io())
                .doOnNext(aBoolean -> {
                    List<LoginErrorRecordBean.Record> recordList = LoginErrorRecordBeanDoKV.newInstance()
                            .getRecords();
                    // When nothing is stored yet, the list starts empty.
                    if (recordList == null) {
                        recordList = new ArrayList<>(10);
                    }
                    int index = 0;
                    // The index moves on only past a kept record, because remove shifts the next
                    // record into the same slot. For example, with [today, yesterday, today], the
                    // record at index 1 is removed and the new index 1 is checked next.
                    while (index < recordList.size()) {
                        long time = recordList.get(index)
                                .getTime();
                        if (TimeUtils.isToday(time)) {
                            index++;
                        } else {
                            recordList.remove(index);
                        }
                    }

                    // The current time is stored, so the new record always counts as today on the
                    // next pass.
                    recordList.add(new LoginErrorRecordBean.Record(System.currentTimeMillis(), throwable.getMessage()));
                    LoginErrorRecordBeanDoKV.newInstance()
                            .setRecords(recordList);
                    PageEvent.trackEventLastWith(15, "failReason", recordList.toString());
                }).subscribe();
    }

}
