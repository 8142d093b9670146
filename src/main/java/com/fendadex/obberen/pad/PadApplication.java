package com.fendadex.obberen.pad;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.liulishuo.okdownload.OkDownload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.arouter.RouteTable;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BaseApplication;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bridge.JsBridgeHandler;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogAdapter;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.http.down.DownloadConnection;
import com.fendadex.obberen.pad.launch.LaunchInfoProvider;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;
import com.fendadex.obberen.pad.navigator.DialogProviderFactory;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * The manifest's Application. initCore configures KLConfigs (debug flag from the package's
 * debuggable flag, H5Fragment as the root of ContainerActivity, KlzzNavigator as the navigator,
 * the logger and the API error handler) and starts ARouter with its route map, because
 * BaseApplication looks up the login service before initServices runs.
 */
public class PadApplication extends BaseApplication {

    @Override
    protected void initCore() {
        KLConfigs.builder()
                .setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .setAccountParamsProvider(new AccountParams())
                .setLogStrategy(new ApiExceptionHandler())
                .setViewModelConfig(new DialogProviderFactory())
                .setLoggerConfig(new LogAdapter())
                .setFragmentProvider(new KLConfigs.FragmentProvider() {
                    @Override
                    public Class<?> getFragmentClass() {
                        return H5Fragment.class;
                    }

                    @Override
                    public ISupportFragment create() {
                        return H5Fragment.newInstance();
                    }
                })
                .build2();
        RouteTable.init(this);
    }

    @Override
    protected void initAnalytics(String channelId) {
        // Track events go to Sensors through JsBridgeHandler; the app_config bit flags may
        // unregister it later.
        KLConfigs.registerSender(new JsBridgeHandler());
        String buglyAppId = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            buglyAppId = info.metaData == null ? null : info.metaData.getString("BUGLY_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Crash reports go to Bugly only when the manifest names the app's Bugly id.
        if (buglyAppId != null) {
            BuglyUtils.init(this, channelId, buglyAppId);
        }
    }

    @Override
    protected void initServices() {
        // ARouter's services start in initCore, because onCreate asks for the login service
        // before this runs; push registers from the home page (/mainpage/pushimpl).
        // okdownload's downloads go through the app's download client (DownloadConnection). One a
        // process: the JVM host makes a new Application for each test in one process.
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(this)
                    .connectionFactory(new DownloadConnection.ConnectionFactory()).build());
        } catch (IllegalArgumentException alreadySet) {
            LogUtil.logNativeVerbose("okdownload already set up");
        }
    }

    /**
     * The signed-in user as the Laya launch parameters' userVO, and the edu host for the
     * after-class evaluation API.
     */
    private static class AccountParams implements LaunchInfoProvider {
        @Override
        public JsonObject getCookie() {
            UserBean user = RouterServices.getLoginService().getUserBean();
            JsonElement cookie = new Gson().toJsonTree(user == null ? null : user.getCookie());
            return cookie.isJsonObject() ? cookie.getAsJsonObject() : new JsonObject();
        }

        @Override
        public int getId() {
            return NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
        }

        @Override
        public String getAfterClassApiBase() {
            return ServiceHosts.getServiceUrl(1);
        }

        @Override
        public String getName() {
            return RouterServices.getLoginService().getName();
        }

        @Override
        public String getHeaderImg() {
            return RouterServices.getLoginService().getAvatar();
        }
    }
}
