// Stand-in for the Aliyun EMAS HA adapter (Aliyun repository, not on Maven Central), a plain stand-in: the app's identity for the monitoring service.
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

public class AliHaConfig {
    public String appKey, appSecret, rsaPublicKey, appVersion, channel, userNick;
    public Application application;
    public Context context;
    public Boolean isAliyunos = false;
}
