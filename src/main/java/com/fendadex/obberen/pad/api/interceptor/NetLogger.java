/*
 * Passes network log text to OkHttp's Platform.log at level 4, without a throwable.
 */
package com.fendadex.obberen.pad.api.interceptor;

 public final class NetLogger {
     // 通过 okhttp 的平台日志输出
     public static void logDebug(String message){
         okhttp3.internal.platform.Platform.get().log(4,message,null);
     }

}
