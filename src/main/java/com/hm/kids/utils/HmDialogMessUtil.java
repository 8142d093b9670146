/*
 * Turns a download failure into user-facing Chinese text by deciding whether it was a network
 * error. Both methods apply the same test, and only the DOWNLOAD stage can count. At that stage a
 * throwable counts if it is a ConnectException or SSLException, if its class is in java.net, if
 * the device reports no connection, or if its lowercased message mentions connectexception or
 * okhttp. getDownloadErrorEventText returns a network-interruption label or an empty string.
 * getDownloadErrorText returns one of two sentences, blaming either the network or the system.
 */
package com.hm.kids.utils;

import com.blankj.utilcode.util.NetworkUtils;
import com.fendadex.common.download.ErrorStage;

import java.net.ConnectException;

import javax.net.ssl.SSLException;

public class HmDialogMessUtil {

    public static CharSequence getDownloadErrorEventText(ErrorStage stage, Throwable throwable) {
        // A null throwable becomes a plain Exception with no message, so at the DOWNLOAD stage it
        // counts as a network error only when the device is offline.
        Throwable t = throwable == null ? new Exception(): throwable;

        boolean netWorkError = false;
        try {
            if (stage == ErrorStage.DOWNLOAD) {
                netWorkError = t instanceof ConnectException;
                if (t instanceof SSLException) {
                    netWorkError = true;
                }
                // The else branch marks a network error whenever the class is in java.net or
                // NetworkUtils.isConnected() is false; otherwise only a message mentioning
                // connectexception or okhttp does.
                if (!t.getClass().getPackage().toString().contains("java.net") && NetworkUtils.isConnected()) {
                    String message = t.getMessage();
                    message = message == null ? "" : message.toLowerCase();

                    if (message.contains("connectexception") || message.contains("okhttp")) {
                        netWorkError = true;
                    }
                } else {
                    netWorkError = true;
                }
            }
        } catch (Exception e) {
            // Any exception thrown while classifying is printed, and the flag keeps the value it
            // had reached so far.
            e.printStackTrace();
        }
        return netWorkError ? "网络中断" : "";
    }

    public static CharSequence getDownloadErrorText(ErrorStage stage, Throwable throwable) {
        Throwable t = throwable == null ? new Exception(): throwable;

        boolean netWorkError = false;
        try {
            if (stage == ErrorStage.DOWNLOAD) {
                netWorkError = t instanceof ConnectException;
                if (t instanceof SSLException) {
                    netWorkError = true;
                }

                // For example, a java.net.SocketTimeoutException takes the else branch because its
                // package is java.net. An IOException whose message contains OkHttp matches the
                // lowercase check while online.
                if (!t.getClass().getPackage().toString().contains("java.net") && NetworkUtils.isConnected()) {
                    String message = t.getMessage();
                    message = message == null ? "" : message.toLowerCase();

                    if (message.contains("connectexception") || message.contains("okhttp")) {
                        netWorkError = true;
                    }
                } else {
                    netWorkError = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netWorkError ? "您的网络存在连接异常，导致资源加载失败。" :"系统请求出现异常，导致资源加载失败。";
    }
}
