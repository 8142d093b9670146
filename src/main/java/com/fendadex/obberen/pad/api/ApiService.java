/*
 * Keeps one lazily built API client per backend interface and hands them out through a
 * process-wide singleton. Each holder's create() asks ServiceHosts.getServiceUrl for a base URL by
 * service type, then passes it with the interface to ApiFactory.create; the Et client is the
 * exception and uses a fixed host. The base URL is read only when a client is built, so a host or
 * environment change reaches callers only after resetApi clears the holders and the next getter
 * rebuilds them. The holders are static, so the singleton itself carries no state.
 */
package com.fendadex.obberen.pad.api;

import com.fendadex.common.download.DownloadApi;
import com.fendadex.common.util.LazyValue;
import com.fendadex.obberen.pad.api.net.ApiFactory;

import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * 网络接口类
 */
public class ApiService {

    /**
     * Type 1 resolves to the edu host. The session, login, push-tag and check-device clients share
     * that base URL and differ only in interface.
     */
    private static final LazyValue<StudentApi> baseApiHolder = new LazyValue<StudentApi>() {
        @Override
        protected StudentApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(1), StudentApi.class);
        }
    };

    private static final LazyValue<ApiService2> sessionApiHolder = new LazyValue<ApiService2>() {
        @Override
        protected ApiService2 create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(1), ApiService2.class);
        }
    };


    /**
     * -----------------------------登录请求-----------------------------
     */
    private static final LazyValue<LoginApi> loginApiHolder = new LazyValue<LoginApi>() {
        @Override
        protected LoginApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(1), LoginApi.class);
        }
    };

    /**
     * 推送标签
     */
    private static final LazyValue<PushTagApi> pushTagApiHolder = new LazyValue<PushTagApi>() {
        @Override
        protected PushTagApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(1), PushTagApi.class);
        }
    };


    /**
     * AIC 网关
     */
    private static final LazyValue<GatewayApi> gatewayApiHolder = new LazyValue<GatewayApi>() {
        @Override
        protected GatewayApi create() {
            // Types 12, 14 and 16 all map to the AIC gateway host in ServiceHosts, so this client
            // and the frame-upload, aic and legacy clients share one base URL.
            return ApiFactory.create(ServiceHosts.getServiceUrl(16), GatewayApi.class);
        }
    };

    /**
     * Record 相关
     */
    private static final LazyValue<RecordApi> recordApiHolder = new LazyValue<RecordApi>() {
        @Override
        protected RecordApi create() {
            // Type 6 is the pb host, which ServiceHosts returns as an empty string in environments
            // 1, 2 and 3.
            return ApiFactory.create(ServiceHosts.getServiceUrl(6), RecordApi.class);
        }
    };

    /**
     * 公用 api
     * 下载接口
     */
    private static final LazyValue<DownloadApi> commonApiHolder = new LazyValue<DownloadApi>() {
        @Override
        protected DownloadApi create() {
            // Type 89 falls in the same switch case as type 1, so downloads use the edu host.
            return ApiFactory.create(ServiceHosts.getServiceUrl(89), DownloadApi.class);
        }
    };

    private static final LazyValue<EtApi> etApiHolder = new LazyValue<EtApi>() {
        @Override
        protected EtApi create() {
            // The host is fixed here rather than read from ServiceHosts, so neither the standIn
            // override nor the environment changes this client's base URL.
            return ApiFactory.create("https://et.edu-platform.example", EtApi.class);
        }
    };

    /**
     * 抽帧采集上传
     */
    private static final LazyValue<FrameUploadApi> frameUploadApiHolder = new LazyValue<FrameUploadApi>() {
        @Override
        protected FrameUploadApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(12), FrameUploadApi.class);
        }
    };

    private static final LazyValue<AicApi> aicApiHolder = new LazyValue<AicApi>() {
        @Override
        protected AicApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(12), AicApi.class);
        }
    };

    private static final LazyValue<ApiMarker> miscApiHolder = new LazyValue<ApiMarker>() {
        @Override
        protected ApiMarker create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(11), ApiMarker.class);
        }
    };


    private static final LazyValue<AicGatewayApi> legacyApiHolder = new LazyValue<AicGatewayApi>() {
        @Override
        protected AicGatewayApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(14), AicGatewayApi.class);
        }
    };

    /**
     * 学习情况统计
     */
    private static final LazyValue<LearnSituationApi> learnSituationApiHolder = new LazyValue<LearnSituationApi>() {
        @Override
        protected LearnSituationApi create() {
            // Type 15 maps to SvcCoreHosts, which returns a non-empty host in every environment,
            // unlike the edu, pb and gateway hosts.
            return ApiFactory.create(ServiceHosts.getServiceUrl(15), LearnSituationApi.class);
        }
    };


    /**
     * resetApi() also resets this holder.
     */
    private static final LazyValue<CheckDeviceApi> checkDeviceApiHolder = new LazyValue<CheckDeviceApi>() {
        @Override
        protected CheckDeviceApi create() {
            return ApiFactory.create(ServiceHosts.getServiceUrl(1), CheckDeviceApi.class);
        }
    };

    private static final LazyValue<HighDefenseApi> highDefenseApiHolder = new LazyValue<HighDefenseApi>() {
        @Override
        protected HighDefenseApi create() {
            // After a host change this client keeps the base URL it was first built with, since
            // resetApi skips its holder.
            return ApiFactory.create(ServiceHosts.getServiceUrl(10), HighDefenseApi.class);
        }
    };


    public CheckDeviceApi getCheckDeviceApi() {
        return checkDeviceApiHolder.get();
    }

    public AicApi getAicApi() {
        return aicApiHolder.get();
    }

    public LearnSituationApi getLearnSituationApi() {
        return learnSituationApiHolder.get();
    }

    // region single holder

    /**
     * 实例化静态内部类
     * 使用一个内部类来维护单例
     */
    private static class SingletonHolder {

        /**
         * Created when SingletonHolder is initialized on the first getInstance call. The JVM runs
         * class initialization once and thread-safely, so no locking is needed.
         */
        static final ApiService instance = new ApiService();
    }

    /**
     * 获取ApiService 实例
     */
    public static ApiService getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private, so outside this class getInstance is the only way to obtain the service.
     */
    private ApiService() {
    }

    // endregion

    /**
     * ============================================普通接口request
     *
     * @return StudentApi
     */
    public StudentApi getBaseApi() {
        return baseApiHolder.get();
    }

    /**
     * ===========================================极光推送标签接口
     *
     * @return PushTagApi
     */
    public PushTagApi getPushTagApi() {
        return pushTagApiHolder.get();
    }

    /**
     * Resets fourteen of the fifteen holders. The high-defense holder is left alone.
     */
    public void resetApi() {
        // Each holder is cleared on its own, so the order of these resets carries no meaning. Call
        // this after setStandIn or an environment change so the next getter rebuilds its client
        // with the new base URL.
        baseApiHolder.reset();
        //Push标签
        pushTagApiHolder.reset();
        //========================================登录
        loginApiHolder.reset();
        //录课文件
        recordApiHolder.reset();

        //公共方法
        commonApiHolder.reset();

        etApiHolder.reset();

        sessionApiHolder.reset();

        miscApiHolder.reset();

        legacyApiHolder.reset();

        learnSituationApiHolder.reset();

        gatewayApiHolder.reset();

        frameUploadApiHolder.reset();

        aicApiHolder.reset();

        checkDeviceApiHolder.reset();
    }

    public ApiService2 getSessionApi() {
        return sessionApiHolder.get();
    }

    public RecordApi getRecordApi() {
        return recordApiHolder.get();
    }

    public FrameUploadApi getFrameUploadApi() {
        return frameUploadApiHolder.get();
    }

    public LoginApi getLoginApi() {
        return loginApiHolder.get();
    }

    /**
     * 公共api，主要是封装下载
     */
    public DownloadApi getCommonApi() {
        return commonApiHolder.get();
    }


    /**
     * 状态码不在 200~206 之间即视为请求失败
     */
    public static boolean isErrorResponse(Response response) {
        // HTTP_OK is 200 and HTTP_PARTIAL is 206. For example, a 204 counts as success, while a
        // 304 or a 500 returns true.
        return !(response.code() >= HttpURLConnection.HTTP_OK && response.code() <= HttpURLConnection.HTTP_PARTIAL);
    }

}
