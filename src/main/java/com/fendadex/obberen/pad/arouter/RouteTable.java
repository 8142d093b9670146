package com.fendadex.obberen.pad.arouter;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts ARouter and gives it the route map. The build runs no ARouter annotation processor, and
 * ARouter's own way to find the map (scanning the dex files of the installed apk) finds nothing on
 * a JVM host, so the routes the code looks up by path are listed here, as the processor would
 * have generated them from the @Route annotations, and handed to ARouter as route groups (each
 * provider also by the interfaces it implements, for lookups by type). The
 * Application calls init(Application) once, before the first ARouter lookup.
 */
public final class RouteTable {

    private static final String TAG = "RouteTable";

    /** Path and target class of every route the code builds by path. */
    private static final String[][] ROUTES = {
            {"/app/mainImpl", "com.fendadex.obberen.pad.arouter.IAppServiceImpl"},
            {"/mainpage/loginimpl", "com.fendadex.think.mainpage.service.LoginService"},
            {"/mainpage/navigator", "com.fendadex.think.mainpage.MainPagerNavigator"},
            {"/mainpage/deviceimpl", "com.fendadex.think.mainpage.device.DeviceViewHelp"},
            {"/mainpage/upload_util", "com.fendadex.think.mainpage.util.CommonUploadUtil"},
            {"/mainpage/notifyconfig", "com.fendadex.think.mainpage.setting.UserFunctionViewModel"},
            {"/mainpage/updateresimpl", "com.fendadex.think.mainpage.splash.service.UpdateResourcesFactory"},
            {"/mainpage/registerimpl", "com.fendadex.think.mainpage.login.AgreementService"},
            {"/mainpage/pushutilimpl", "com.fendadex.think.mainpage.push.PushUtil"},
            {"/mainpage/pushimpl", "com.fendadex.think.mainpage.push.PushMessageHelper"},
            {"/mainpage/filldataimpl", "com.fendadex.think.mainpage.account.FillDataViewModel"},
            {"/homework/navigator", "com.fendadex.think.homework.HomeworkNavigator"},
            {"/airecord/navigator", "com.fendadex.think.airecord.AiRecordNavigator"},
            {"/evaluation/navigator", "com.fendadex.think.evaluation.EvaluationNavigator"},
            {"/evaluation/chineseimp", "com.fendadex.think.evaluation.ChineseEvaluationService"},
            {"/airecord/courseimpl", "com.fendadex.think.airecord.lesson.CourseModel"},
            {"/playback/navigator", "com.fendadex.think.playback.PlaybackNavigator"},
            {"/spirits/navigator", "com.fendadex.think.spirit.SpiritsNavigator"},
            {"/mmears/navigator", "com.fendadex.mmears.MmearsNavigator"},
            {"/mmears/service", "com.fendadex.mmears.MmearsService"},
            {"/review/navigator", "com.fendadex.think.review.ReviewNavigator"},
            {"/preview/navigator", "com.fendadex.think.preview.PreviewNavigator"},
            {"/live/navigator", "com.fendadex.think.live.LiveNavigator"},
            {"/live/liveclassimpl", "com.fendadex.think.live.LiveClassViewModel"},
            {"/hm/course", "com.hm.kids.ui.HmCourseActivity"},
            {"/hm/webpage-x5", "com.hm.kids.webview.HmWebViewActivity"},
    };

    private RouteTable() {
    }

    public static void init(Application application) {
        // ARouter decides between its cached map and a rescan by comparing the package's version
        // name, and fails when the package has none; the rescan path needs no version.
        PackageInfo info = null;
        try {
            info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (Exception e) {
            Log.w(TAG, "no package info", e);
        }
        if (info == null || info.versionName == null) {
            ARouter.openDebug();
        }
        ARouter.init(application);

        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        Map<String, Map<String, RouteMeta>> groups = new LinkedHashMap<>();
        Map<String, RouteMeta> providers = new LinkedHashMap<>();
        for (String[] route : ROUTES) {
            Class<?> target;
            try {
                target = Class.forName(route[1]);
            } catch (ClassNotFoundException | LinkageError e) {
                Log.w(TAG, "route target not in the build: " + route[1]);
                continue;
            }
            RouteType type = IProvider.class.isAssignableFrom(target) ? RouteType.PROVIDER
                    : Activity.class.isAssignableFrom(target) ? RouteType.ACTIVITY : RouteType.FRAGMENT;
            String group = route[0].substring(1, route[0].indexOf('/', 1));
            Map<String, RouteMeta> metas = groups.get(group);
            if (metas == null) {
                metas = new LinkedHashMap<>();
                groups.put(group, metas);
            }
            RouteMeta meta = RouteMeta.build(type, target, route[0], group, null, -1, Integer.MIN_VALUE);
            metas.put(route[0], meta);
            for (Class<?> api : target.getInterfaces()) {
                if (type == RouteType.PROVIDER && api != IProvider.class && IProvider.class.isAssignableFrom(api)) {
                    providers.put(api.getName(), meta);
                }
            }
        }
        // navigation(Class) finds a provider by its interface's name in ARouter's providers index,
        // which the processor's ARouter$$Providers classes fill and no public call reaches.
        try {
            Field index = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providersIndex");
            index.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, RouteMeta> providersIndex = (Map<String, RouteMeta>) index.get(null);
            providersIndex.putAll(providers);
        } catch (Exception e) {
            Log.e(TAG, "providers not indexed by interface", e);
        }
        for (final Map<String, RouteMeta> metas : groups.values()) {
            ARouter.getInstance().addRouteGroup(new IRouteGroup() {
                @Override
                public void loadInto(Map<String, RouteMeta> atlas) {
                    atlas.putAll(metas);
                }
            });
        }

        // ARouter looks up its interceptor service right after init, when its own group was not
        // registered yet; run that step again now that it is.
        try {
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "ARouter interceptor service not started", e);
        }
    }
}
