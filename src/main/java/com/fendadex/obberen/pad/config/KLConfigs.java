/*
 * Collects app-wide settings once at startup and exposes them through static getters. A caller
 * fills a StaticConfig through ConfigBuilder, whose build2 checks it and hands it to build. build
 * swaps it in as the shared config, reads the installed version, and pushes its parts into the
 * storage, API-exception, network-listener, view-model, logger, navigator, Rx error and
 * screen-adaptation helpers. Until build runs, the getters return the defaults of the initial
 * StaticConfig and the placeholder fragment provider; after it, they read the builder's object.
 */
package com.fendadex.obberen.pad.config;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.event.EventDispatcher;
import com.fendadex.common.event.EventProcessor;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.log.BaseLogger;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.launch.LaunchInfoProvider;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.net.listener.NetListenerConfigurator;
import com.fendadex.obberen.pad.ui.video.VideoPlayerFactory;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.ScreenUtils;

public class KLConfigs {

    /**
     * False until build installs a config whose debug flag was set.
     */
    public static boolean isDebug(){
        return staticConfig.debug;
    }

    /**
     * After build these hold the installed package's versionName and versionCode; they stay "" and
     * -1 if the package lookup fails.
     */
    public static String versionName(){ return staticConfig.versionName;}
    public static int versionCode(){return staticConfig.versionCode;}

    /**
     * Returns Object.class until build installs a config with a non-null fragment provider.
     */
    public static Class<?> getRootFragmentClass() {
        return fragmentProvider.getFragmentClass();
    }

    /**
     * Returns null from the placeholder provider in that case.
     */
    public static me.yokeyword.fragmentation.ISupportFragment getRootFragment() {
        return fragmentProvider.create();
    }

    /**
     * Null before build, since the initial StaticConfig never sets it; after build2 it is the
     * non-null provider that build2 checked.
     */
    public static LaunchInfoProvider getGlobalLayaLaunchParamsProvider() {
        return staticConfig.accountParamsProvider;
    }

    /**
     * 最上层的容器类
     */
    private static FragmentProvider fragmentProvider = new FragmentProvider() {
        @Override
        public Class<?> getFragmentClass() {
            return Object.class;
        }

        @Override
        public me.yokeyword.fragmentation.ISupportFragment create() {
            return null;
        }
    };

    /**
     * 一次性配置
     */
    private static StaticConfig staticConfig = new StaticConfig();
    /**
     * Set only at the end of build, so a second build call is ignored once the first has finished.
     */
    private static boolean isInit = false;

    /**
     * Returns the live shared object, not a copy, so changes to its public fields are seen by
     * every getter.
     */
    public static StaticConfig getStaticConfig(){
        return staticConfig;
    }

    /**
     * 构造器
     */
    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    /**
     * 获取播放器类型
     */
    public static VideoPlayerFactory.PlayerType getVideoPlayerType() {
        return staticConfig.videoPlayerType;
    }

    /**
     * 构建配置
     */
    static void build(StaticConfig config) {
        //重复调用无效
        if(isInit) return;
        // Swapped in first, so the version values read next land in the builder's config; the
        // StaticConfig replaced here is no longer returned by the getters.
        KLConfigs.staticConfig = config;
        //app versionName
        try {
            // Looks up this app's own package with flags 0; versionCode is taken from the plain
            // int field.
            PackageInfo pi = Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0);
            if(pi != null) {
                staticConfig.versionName = pi.versionName;
                staticConfig.versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            // On lookup failure the defaults stay and build carries on with the remaining steps.
            ex.printStackTrace();
        }
        //文件名
        StorageUtils.setFolderName(config.rootFileName);
        //接口结果处理
        ApiException logStrategy = config.logStrategy != null ? config.logStrategy : new ApiExceptionHandler();
        // A builder without a strategy gets a new ApiExceptionHandler, so a non-null global
        // handler is always set here.
        ApiException.setGlobalHandler(logStrategy);
        //网络监听
        NetListenerConfigurator.apply(config.pageConfig);
        //根容器
        if (staticConfig.fragmentProvider != null) KLConfigs.fragmentProvider = staticConfig.fragmentProvider;
        //viewModel的配置
        BaseViewModelProvider.setDialogFactory(config.viewModelConfig);
        //Logger库的配置
        LogFacade.setLogger(config.loggerConfig);
        //导航器的静态配置
        KlzzNavigator.setNavigatorFactory(staticConfig.routerConfig);
        //全局异常捕获
        RxUtils.setErrorHandler(e -> LogFacade.errorWithThrowable("native", "全局异常捕获", e));
        //屏幕适配
        AutoSizeConfig.getInstance().setOnAdaptListener(new onAdaptListener() {
            // Before each adaptation the current activity's screen size is pushed into
            // AutoSizeConfig, index 0 as width and index 1 as height, so sizes follow the present
            // orientation.
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                //使用以下代码,可以解决横竖屏切换时的屏幕适配问题
                AutoSizeConfig.getInstance().setScreenWidth(ScreenUtils.getScreenSize(activity)[0]);
                AutoSizeConfig.getInstance().setScreenHeight(ScreenUtils.getScreenSize(activity)[1]);
            }

            // Nothing is needed after adaptation; the listener interface requires this method.
            @Override
            public void onAdaptAfter(Object target, Activity activity) {

            }
        });
        // If any step above throws, the flag stays false and a later build runs every step again,
        // even though staticConfig has already been replaced.
        isInit = true;
    }

    /**
     * 注册数据发送者
     */
    public static void registerSender(EventProcessor<?> sender) {
        // Adds the processor to the process-wide EventDispatcher instance; this does not depend on
        // build having run.
        EventDispatcher.getInstance().register(sender);
    }

    /**
     * 配置构造器
     */
    public static class ConfigBuilder {
        private final StaticConfig config;

        /**
         * Private, so builders come only from KLConfigs.builder(), each starting with fresh
         * defaults.
         */
        private ConfigBuilder() {
            this.config = new StaticConfig();
        }

        /**
         * 配置账户参数提供者
         */
        public ConfigBuilder setAccountParamsProvider(LaunchInfoProvider provider) {
            // Every setter writes into the builder's own StaticConfig and returns this, so calls
            // can be chained before build2.
            this.config.accountParamsProvider = provider;
            return this;
        }

        /**
         * 设置 debug 标识
         */
        public ConfigBuilder setDebug(boolean debug) {
            this.config.debug = debug;
            return this;
        }

        /**
         * 注入接口响应处理类
         */
        public ConfigBuilder setLogStrategy(ApiException logFormat) {
            this.config.logStrategy = logFormat;
            return this;
        }

        /**
         * ViewModel 配置
         */
        public ConfigBuilder setViewModelConfig(BaseViewModelProvider.LoadingDialogFactory viewModelConfig) {
            this.config.viewModelConfig = viewModelConfig;
            return this;
        }

        /**
         * 日志输出
         */
        public ConfigBuilder setLoggerConfig(BaseLogger logLoggerProvider) {
            this.config.loggerConfig = logLoggerProvider;
            return this;
        }

        /**
         * 配置根目录
         */
        public ConfigBuilder setRootFileName(String rootFileName) {
            this.config.rootFileName = rootFileName;
            return this;
        }

        /**
         * 配置顶级 Fragment
         */
        public ConfigBuilder setFragmentProvider(FragmentProvider fragmentProvider) {
            this.config.fragmentProvider = fragmentProvider;
            return this;
        }

        /**
         * 配置视频播放器
         */
        public ConfigBuilder setVideoPlayerType(VideoPlayerFactory.PlayerType playerType) {
            this.config.videoPlayerType = playerType;
            return this;
        }

        /**
         * 校验并应用配置
         */
        public void build2() {
            // Needs a non-null account provider. rootFileName is rejected when StringUtils.isEmpty
            // reports it, and the defaults fill everything else. Only the first successful call
            // takes effect.
            if (this.config.accountParamsProvider == null) throw new IllegalArgumentException("mConfig.mAccountParamsProvider can not null!");
            // Runs after the provider check, so a config missing both reports the provider first.
            if (StringUtils.isEmpty(this.config.rootFileName)) throw new IllegalArgumentException("config.rootFileName can not null!");
            // The builder keeps its config, so calling build2 again passes the same object, which
            // build ignores after the first success.
            KLConfigs.build(this.config);
        }
    }

    /**
     * 配置的静态参数内部类
     */
    public static class StaticConfig {
        /**
         * 是否为 debug 模式
         */
        public boolean debug;
        /**
         * ViewModel 配置
         */
        public BaseViewModelProvider.LoadingDialogFactory viewModelConfig;
        /**
         * 日志输出
         */
        public BaseLogger loggerConfig;
        /**
         * 导航器配置
         */
        public KlzzNavigator.NavigatorFactory<?> routerConfig;
        /**
         * 顶层容器注入器
         */
        public KLConfigs.FragmentProvider fragmentProvider;
        /**
         * 网络监听配置
         */
        public NetListenerConfigurator.ListenerConfig pageConfig;
        /**
         * 账户参数提供者
         */
        public LaunchInfoProvider accountParamsProvider;
        /**
         * 应用版本
         */
        public String versionName;
        public int versionCode;
        /**
         * Appended to versionName by VersionHelper.getFullVersionName; no builder setter writes it
         * and build does not touch it.
         */
        public String versionSuffix;
        /**
         * 全局的result的异常捕获器
         */
        public ApiException logStrategy;
        /**
         * 文件根目录
         */
        public String rootFileName;
        /**
         * 视频播放器类型
         */
        public VideoPlayerFactory.PlayerType videoPlayerType;

        /**
         * Defaults: VIDEO_VIEW_PLAYER player, empty version name and suffix, version code -1, root
         * folder "obberen". Private, so only KLConfigs code can create one.
         */
        private StaticConfig() {
            videoPlayerType = VideoPlayerFactory.PlayerType.VIDEO_VIEW_PLAYER;
            versionName = "";
            versionCode = -1;
            versionSuffix = "";
            rootFileName = "obberen";//默认根目录
        }
    }

    /**
     * 顶层容器注入器
     */
    public interface FragmentProvider {
        /**
         * 顶层容器Fragment类型
         */
        Class<?> getFragmentClass();
        /**
         * 创建顶层容器
         */
        me.yokeyword.fragmentation.ISupportFragment create();
    }

}
