/*
 * Answers a web page with device and app details as a JSON object. It includes OS version, device,
 * a display model name, brand, the fixed system "Android", and the app's version code and name.
 * The request data is ignored, and the reply is posted 300 ms later on the UI thread.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.DeviceInfoUtil;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemEnvInfo implements BridgeHandler {
    private final Context mContext;

    public GetSystemEnvInfo(Context context, BridgeWebView webView) {
        this.mContext = context;
    }


    /**
     * Builds "manufacturer model", but puts the Bluetooth name in place of the manufacturer when
     * that name starts with the manufacturer, ignoring case. For example, manufacturer "Acme",
     * Bluetooth name "ACME Tab" and model "T1" give "ACME Tab T1".
     */
    private String getDeviceName(Context context) {
        // The Bluetooth name is read through PrivacyProxyCall rather than directly from the
        // content resolver.
        String bluetoothName = PrivacyProxyCall.Proxy.getString(context.getContentResolver(), "bluetooth_name");
        String manufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;     //手机型号

        String result = manufacturer + " " + deviceModel;
        if (!TextUtils.isEmpty(bluetoothName) && !TextUtils.isEmpty(manufacturer)) {
            if (bluetoothName.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                result = bluetoothName + " " + deviceModel;
            }
        }
        return result;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", DeviceInfoUtil.getOsVersion());
            jsonObject.put("device", DeviceInfoUtil.getDevice());
            jsonObject.put("model", getDeviceName(mContext));
            jsonObject.put("brand", DeviceInfoUtil.getBrand());
            jsonObject.put("system", "Android");
            jsonObject.put("app_code", DeviceInfoUtil.getVersionCode());
            jsonObject.put("app_version", DeviceInfoUtil.getVersionName());
            final String envJson = jsonObject.toString();
            ThreadUtils.runOnUiThreadDelayed(() -> function.onCallBack(envJson), 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
