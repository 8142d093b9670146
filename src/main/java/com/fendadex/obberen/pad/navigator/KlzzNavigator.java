/*
 * Routes page navigation for one Context: fragments are pushed into the container activity, and
 * intents are started from the bound fragment, the activity or the application behind that
 * Context. Each Context gets one cached navigator, so the state set by the with... calls is shared
 * by every caller of that Context; resetState clears it once a start has been issued. When a Laya
 * page is showing, the start is deferred: the page is asked to exit or the Laya instance is
 * released, and the start resumes from a LayaInstance life callback registered under this
 * navigator. Most to... methods get a fragment or intent from a module router interface and hand
 * it to the push or start helpers.
 */
package com.fendadex.obberen.pad.navigator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.bytedance.labcv.demo.task.UnzipTask;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonImageViewerActivity;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.arouter.RouterNavigator;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.LayaManageActivityWrapper;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.DataWrap;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.LittleTeacherBean;
import com.fendadex.obberen.pad.bean.MissCourseBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.bean.pagedata.GoOverStage2InfoBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.pagebean.CourseSummaryData;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.fendadex.obberen.pad.ui.fragment.CourseSummaryFragment;
import com.fendadex.obberen.pad.ui.fragment.GoOverCourseStage2Fragment;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.util.app.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import layaair.game.LayaInstance;

public class KlzzNavigator {

    private static final String TAG = "KlzzNavigator";
    /**
     * 0 starts on top of the current page, 1 replaces the top page (withReplaceFlag), and 2 pops
     * back to popTargetClass first (withPopTo). The value stays set until resetState, so a with...
     * call only affects the next start made through this shared navigator.
     */
    protected int startFlag = 0;
    /**
     * startFragmentByFlag tests this field rather than the flag. If the flag is neither 0 nor 1
     * and this field is null, the fragment path starts nothing and leaves the state in place.
     */
    protected Class<?> popTargetClass;
    /**
     * Held weakly so that the navigator, cached as a WeakHashMap value, does not itself keep its
     * Context key reachable. Callers handle a collected context differently: some fall back
     * through currentContext, others read this reference directly.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Set by fromFragment and withFragment. When non-null, dispatchIntent starts intents from this
     * fragment or through startActivityOrWait instead of from the context. pushFragmentForResult
     * also dismisses this fragment's loading indicator while it is attached.
     */
    protected BaseFragment<?> currentFragment;
    /**
     * Read only in dispatchIntent's Activity branch, where it is the options argument of
     * startActivityForResult. It is never put into the intent extras, and fragment starts ignore
     * it.
     */
    protected Bundle bundleArgs;
    /**
     * When true and the context is a Laya-enabled LayaManageActivityWrapper, dispatchIntent plays
     * the cloud animation first and dispatches again from AnimationEndCallback. resetState sets it
     * back to false.
     */
    protected boolean cloudAnimPending;

    /**
     * 根据继承关系获取实例方法
     *
     * @param context Context
     * @param <N>     KlzzNavigator
     * @return KlzzNavigator
     */
    public static <N extends KlzzNavigator> N getInstance(Context context) {
        // Looks up the navigator cached for this exact Context and, on a miss, creates one with
        // the current factory. The result is cast unchecked to N, so asking for a subclass the
        // factory did not produce fails with ClassCastException at the call site.
        KlzzNavigator navigator = NavigatorCache.get(context);
        if (navigator == null) {
            navigator = navigatorFactory.create(context);
            NavigatorCache.put(context, navigator);
        }
        return (N) navigator;
    }

    public static <N extends KlzzNavigator> N fromFragment(BaseFragment<?> from) {
        // Binds the fragment as currentFragment on the navigator shared by its activity, so the
        // next start through that navigator is issued from this fragment.
        return getInstance(from.getBaseActivity()).withFragment(from);
    }

    protected static class NavigatorCache {

        /**
         * With weak keys, an entry drops out once its Context is garbage collected; a later
         * Context gets a fresh navigator with empty state.
         */
        private final static WeakHashMap<Context, KlzzNavigator> cache = new WeakHashMap<>();

        public static <N extends KlzzNavigator> N get(Context context) {
            KlzzNavigator navigator = cache.get(context);
            return navigator == null ? null : (N) navigator;
        }

        public static <N extends KlzzNavigator> void put(Context context, N navigator) {
            cache.put(context, navigator);
        }
    }

    /**
     * Lets a subclass of KlzzNavigator be built for each Context that has no cached navigator yet.
     */
    public interface NavigatorFactory<N extends KlzzNavigator> {
        N create(Context context);
    }

    /**
     * Defaults to the base class constructor.
     */
    private static NavigatorFactory<?> navigatorFactory = KlzzNavigator::new;

    public static void setNavigatorFactory(NavigatorFactory<?> factory) {
        // A null factory is ignored. A new factory only affects Contexts with no cached navigator;
        // instances already in the cache keep their class.
        if (factory != null) {
            navigatorFactory = factory;
        }
    }

    /**
     * Protected so instances come from getInstance and the factory; only a weak reference to the
     * context is stored.
     */
    protected KlzzNavigator(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Returns this same shared instance, so chained with... calls accumulate on it until the next
     * reset.
     */
    protected <N extends KlzzNavigator> N withFragment(BaseFragment<?> current) {
        this.currentFragment = current;
        return (N) this;
    }

    /**
     * Falls back to Utils.getApp() when the Context has been collected. Only some paths use this
     * fallback; startFragmentOrWait and dispatchIntent read contextRef directly.
     */
    protected Context currentContext() {
        Context context = this.contextRef.get();
        if (context == null) {
            context = Utils.getApp();
        }
        return context;
    }

    /**
     * Runs after each start is issued or rejected, so the flag, pop target, bundle and bound
     * fragment of one navigation don't leak into the next call on the same shared navigator.
     */
    private void resetState() {
        startFlag = 0;
        cloudAnimPending = false;
        popTargetClass = null;
        bundleArgs = null;
        currentFragment = null;
    }

    /**
     * Completion target of the progress cloud animation in pushFragmentForResult. It goes through
     * startFragmentOrWait so the Laya wait logic still applies after the animation.
     */
    private void startFragmentDirect(BaseFragment startFragment, int requestCode) {
        startFragmentOrWait(startFragment, requestCode);
    }

    /**
     * 获得当前fragment启动flag对应的替换行为
     */
    @LogTag
    private void startFragmentByFlag(ContainerActivity container, BaseFragment<?> startFragment, int requestCode) {
        // In the replace and pop-to cases, resetState runs only inside the deferred callback, so
        // the flags stay set until the start actually happens. If no branch matches, nothing is
        // started and the state is left as it is.
        if (startFlag == 0) {
            //不做任何清理
            container.startForResult(startFragment, requestCode);
            resetState();
        } else if (startFlag == 1) {
            //替换当前页面
            if (!FragmentUtils.isEmpty(container.getTopFragment())) {
                // Skipped when the container has no top fragment, so a replace on an empty stack
                // is a plain start.
                container.popTopFragment();
            }
            // Posting to the support delegate runs the start afterwards rather than in the same
            // call as the pop.
            container.getSupportDelegate().post(() -> startFragmentAfterAnim(container, startFragment, requestCode));

        } else if (popTargetClass != null) {
            //先弹出到目标页面再启动
            container.popTo(popTargetClass, true, () -> startFragmentAfterPop(container, startFragment, requestCode));
        }
    }

    /**
     * Callback body for the replace path; the state is reset only here, after the posted start.
     */
    private void startFragmentAfterAnim(ContainerActivity container, BaseFragment startFragment, int requestCode) {
        container.startForResult(startFragment, requestCode);
        resetState();
    }

    /**
     * Callback body for the pop-to path, run by popTo once popping is done.
     */
    private void startFragmentAfterPop(ContainerActivity container, BaseFragment startFragment, int requestCode) {
        container.startForResult(startFragment, requestCode);
        resetState();
    }

    /**
     * 统一处理启动fragment
     */
    protected void startFragmentOrWait(BaseFragment<?> fragment, int requestCode) {
        // 0xFFFE is 65534, so codes from 65535 up are logged, shown as a toast in debug builds,
        // and replaced by 0. For example, 70000 becomes 0.
        if (requestCode > 0xFFFE) {
            LogUtil.logNativeVerbose("requestCode > 65535!");
            if (KLConfigs.isDebug()) {
                ToastUtils.show("requestCode > 65535!");
            }
            requestCode = 0;
        }
        LogUtil.logInfo(TAG, "start:" + fragment.getClass().getSimpleName());
        // Read directly from contextRef. A collected context is null, matches neither instanceof
        // test, and ends in the IllegalStateException below.
        Context context = contextRef.get();
        //情况1、在根容器中启动fragment，需要退出当前Laya页面时等Laya释放后再启动
        if (context instanceof ContainerActivity) {
            final ContainerActivity activity = (ContainerActivity) context;
            // The wait path applies only when Laya is enabled and either the new page is a Laya
            // fragment or the start replaces or pops pages. A plain start of a non-Laya fragment
            // goes to the else branch.
            if (activity.isLayaEnable2() &&
                    (fragment instanceof BaseLayaFragment || startFlag == 1 || startFlag == 2)) {
                LayaVase vase = activity.getLayaVase();
                boolean needWait = false;
                // An empty vase means no page is showing, so the Laya instance is released
                // directly. A non-empty vase that is not a Laya fragment leaves needWait false,
                // and the start goes ahead at once.
                if (FragmentUtils.isEmpty(vase)) {
                    //没有显示任何页面
                    activity.releaseLaya();
                    needWait = true;
                } else if (vase instanceof BaseLayaFragment) {//显示了页面，并且是Laya页面，则尝试调用退出
                    // Stays true until onRelease sets it back to false.
                    ActivityUtil.setFinishing(true);
                    ((BaseLayaFragment) vase).callExitPage();
                    needWait = true;
                }
                if (needWait) {
                    //需要等待业务层退出当前页面
                    LogUtil.logInfo(TAG, "wait for exitPage!");
                    // Copy needed because requestCode was reassigned above and so cannot be
                    // captured by the anonymous class; it carries the clamped value.
                    final int code = requestCode;
                    // Keyed by this navigator, and removed again in onRelease. The flags must stay
                    // untouched until then, because startFragmentByFlag reads them when the
                    // release arrives.
                    LayaInstance.subLayaLife(this, new LayaInstance.LifeCallBack() {
                        @Override
                        public void onRelease() {
                            LogUtil.logInfo(TAG, "onRelease!");
                            LayaInstance.unSubLayaLife(KlzzNavigator.this);
                            ActivityUtil.setFinishing(false);
                            startFragmentByFlag(activity, fragment, code);
                        }

                        @Override
                        public void onStarted() {
                        }
                    });
                    return;
                }
                startFragmentByFlag(activity, fragment, requestCode);
                // No wait was needed, so the progress cloud animation is posted to run after this
                // start request.
                activity.getSupportDelegate().post(() -> {
                    activity.enterProgressCloudAnim(null);
                });
            } else {
                startFragmentByFlag(activity, fragment, requestCode);
                // Only reached with a Laya fragment when Laya is disabled, because an enabled Laya
                // with a Laya fragment takes the branch above.
                if (fragment instanceof BaseLayaFragment) {
                    activity.getSupportDelegate().post(() -> activity.enterProgressCloudAnim(null));
                }
            }
            return;
        }
        //情况2、在其它activity中启动fragment，则转到ContainerActivity中启动
        else if (context instanceof Activity) {
            // The flags cannot be carried to another activity's navigator. A non-zero flag is only
            // logged, and the fragment is pushed as a plain start.
            checkFragmentFlag();
            if (KLConfigs.isDebug()) {
                LogUtil.logNativeWarnRecord("销毁当前activity,请注意业务逻辑是否正确", false);
            }
            ContainerActivity containerActivity = ActivityUtil.getContainerActivity();
            if (containerActivity != null) {
                // Delegates to the container's own cached navigator, which applies its own state,
                // not this one's.
                getInstance(containerActivity).pushFragmentForResult(fragment, requestCode);
            } else {
                LogUtil.logError(TAG, "启动 fragment时无法找到ContainerActivity");
            }
            resetState();
        } else {
            resetState();
            // Any non-Activity context is rejected after resetting state, including the
            // Application and a cleared reference.
            throw new IllegalStateException("context must extends Activity!");
        }
    }

    /**
     * Used on paths that cannot replace or pop pages. It only logs, and the start still goes ahead
     * without the flag.
     */
    protected void checkFragmentFlag() {
        if (startFlag != 0) {
            LogUtil.logError(TAG, "无法处理的fragmentStartFlag");
        }
    }

    /**
     * 替换当前页面
     */
    public KlzzNavigator withReplaceFlag() {
        startFlag = 1;
        return this;
    }

    /**
     * 设置要弹出到的页面
     */
    public KlzzNavigator withPopTo(Class<?> targetClass) {
        startFlag = 2;
        popTargetClass = targetClass;
        return this;
    }

    public KlzzNavigator withBundle(Bundle bundle) {
        this.bundleArgs = bundle;
        return this;
    }

    public void pushFragment(BaseFragment<?> fragment) {
        pushFragmentForResult(fragment, 0);
    }

    public void pushFragmentForResult(BaseFragment<?> fragment, int requestCode) {
        // Falls back to the application when the context was collected. That fallback is not a
        // ContainerActivity, so the call goes straight to startFragmentOrWait, which then throws
        // because contextRef is empty.
        Context context = currentContext();
        if (context instanceof ContainerActivity) {
            ContainerActivity containerActivity = (ContainerActivity) context;
            ViewModelProvider viewModelProvider = containerActivity.getViewModelProvider();
            // Loading indicators are dismissed on the activity and on a still-attached
            // currentFragment before the new page appears. View model providers of other types are
            // left alone.
            if (viewModelProvider instanceof BaseViewModelProvider) {
                BaseViewModelProvider baseViewModelProvider = (BaseViewModelProvider) viewModelProvider;
                baseViewModelProvider.dismissLoading();
            }
            if (currentFragment != null && !currentFragment.isDetached()) {
                ViewModelProvider fragmentViewModelProvider = currentFragment.getViewModelProvider();
                if (fragmentViewModelProvider instanceof BaseViewModelProvider) {
                    BaseViewModelProvider baseViewModelProvider = (BaseViewModelProvider) fragmentViewModelProvider;
                    baseViewModelProvider.dismissLoading();
                }
            }
            boolean isLayaFragment = fragment instanceof BaseLayaFragment;
            // For a Laya fragment the method returns at once. The fragment is started from the
            // animation's completion callback through startFragmentDirect.
            if (isLayaFragment) {
                containerActivity.enterProgressCloudAnim(() -> startFragmentDirect(fragment, requestCode));
                return;
            }
        }
        startFragmentOrWait(fragment, requestCode);
    }

    /**
     * The module navigator starts the class itself, so this navigator's flags are neither used nor
     * reset.
     */
    @LogTag
    public void toMagicEarsAIClass(JsonObject jsonData) {
        ((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator").navigation()).startAIClass(jsonData);
    }

    /**
     * Both helpers pass 0 for enterAnim and exitAnim, so the Activity branch of dispatchIntent
     * calls overridePendingTransition(0, 0), which means no transition animation.
     */
    public void startIntentNoResult(Intent intent) {
        dispatchIntent(intent, 0, 0, 0);
    }

    public void startIntentWithCode(Intent intent, int requestCode) {
        dispatchIntent(intent, requestCode, 0, 0);
    }

    /**
     * With flag 1 the state is reset right after posting, which works because the posted lambda
     * captures intent and requestCode rather than the fields. With flag 2 the reset happens inside
     * the popTo callback. Any other flag value starts nothing.
     */
    @LogTag
    private void startActivityByFlag(LayaManageActivityWrapper wrapper, Intent intent, int requestCode) {
        if (startFlag == 0) {
            //不做任何处理
            wrapper.startActivityForResult(intent, requestCode);
            resetState();
        } else if (startFlag == 1) {
            //替换当前页面
            if (!FragmentUtils.isEmpty(wrapper.getTopFragment())) {
                wrapper.popTopFragment();
            }
            wrapper.getSupportDelegate().post(() -> wrapper.startActivityForResult(intent, requestCode));
            resetState();
        } else if (startFlag == 2) {
            //先弹出到目标页面再启动
            wrapper.popTo(popTargetClass, true, new Runnable() {
                @Override
                public void run() {
                    wrapper.startActivityForResult(intent, requestCode);
                    resetState();
                }
            }, 0);
        }
    }

    /**
     * Flag 0 starts at once, and any value other than 1 or 2 is logged and dropped after a reset.
     * Flags 1 and 2 may first wait for a showing Laya page to exit.
     */
    protected void startActivityOrWait(LayaManageActivityWrapper wrapper, Intent intent, int requestCode) {
        if (startFlag == 0) {
            startActivityByFlag(wrapper, intent, requestCode);
            return;
        }
        if (startFlag != 1 && startFlag != 2) {
            resetState();
            LogUtil.logError(TAG, "startActivityByFlag error!");
            return;
        }
        // Unlike the fragment path, an empty vase is never released here. The wait only happens
        // when a non-empty currentFragment is bound, Laya is enabled, and a non-empty Laya page is
        // showing; otherwise the flag start runs immediately.
        if (!FragmentUtils.isEmpty(currentFragment) && wrapper.isLayaEnable2()) {
            LayaVase vase = wrapper.getLayaVase();
            if (vase instanceof BaseLayaFragment && !FragmentUtils.isEmpty(vase)) {
                ActivityUtil.setFinishing(true);
                ((BaseLayaFragment) vase).callExitPage();
                //需要等待业务层退出当前页面
                LogUtil.logInfo(TAG, "wait for exitPage!");
                // The callback reads startFlag and popTargetClass when it fires, so they must not
                // be changed through this navigator before the Laya release.
                LayaInstance.subLayaLife(this, new LayaInstance.LifeCallBack() {
                    @Override
                    public void onRelease() {
                        LogUtil.logInfo(TAG, "onRelease!");
                        LayaInstance.unSubLayaLife(KlzzNavigator.this);
                        ActivityUtil.setFinishing(false);
                        startActivityByFlag(wrapper, intent, requestCode);
                    }

                    @Override
                    public void onStarted() {

                    }
                });
                return;
            }
        }
        startActivityByFlag(wrapper, intent, requestCode);
    }

    /**
     * Precedence: a pending cloud animation on a Laya-enabled wrapper hands everything to
     * AnimationEndCallback, which calls this method again later. Otherwise a bound currentFragment
     * decides the start, and only without one is the context itself used.
     */
    public void dispatchIntent(Intent intent, int requestCode, final int enterAnim, final int exitAnim) {
        if (requestCode > 0xFFFE) {
            LogUtil.logNativeVerbose("requestCode > 65535!");
            if (KLConfigs.isDebug()) {
                ToastUtils.show("requestCode > 65535!");
            }
            requestCode = 0;
        }

        Context context = contextRef.get();
        if (cloudAnimPending && context instanceof LayaManageActivityWrapper) {
            LayaManageActivityWrapper wrapper = (LayaManageActivityWrapper) context;
            if (wrapper.isLayaEnable2()) {
                LayaVase vase = wrapper.getLayaVase();
                // The vase is captured now, and state is not reset on this path, so the flags
                // survive until the repeated dispatch.
                wrapper.enterCloudAnim(new AnimationEndCallback(this, vase, wrapper, intent, requestCode, enterAnim, exitAnim));
                return;
            }
        }

        if (currentFragment != null) {
            // A LayaManageActivityWrapper handles the replace and pop flags itself. Any other
            // context starts from the fragment and can only log a non-zero flag.
            if (context instanceof LayaManageActivityWrapper) {
                startActivityOrWait((LayaManageActivityWrapper) context, intent, requestCode);
            } else {
                checkFragmentFlag();
                currentFragment.startActivityForResult(intent, requestCode);
                resetState();
            }
        } else {
            checkFragmentFlag();
            if (context instanceof Application) {
                // An Application is not an Activity, so it needs FLAG_ACTIVITY_NEW_TASK to start
                // an activity. requestCode, the animations and bundleArgs are not used on this
                // branch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextRef.get().startActivity(intent);
            } else if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Only this branch uses bundleArgs and the enter and exit animations.
                activity.startActivityForResult(intent, requestCode, bundleArgs);
                activity.overridePendingTransition(enterAnim, exitAnim);
            } else {
                // Other Context types start the intent without a result or animations.
                context.startActivity(intent);
            }
            resetState();
        }
    }

    @LogTag
    public void toHomeworkWithType(int position, int evdId, String title, String gameUrl,
                                   boolean islocalResource, int requestCode, PlayMode playMode, String sensors) {
        // Each homework route resolves the module navigator at this ARouter path and casts it to
        // the Homework interface. Fragment routes go through pushFragment or
        // pushFragmentForResult, intent routes through startIntentNoResult.
        pushFragmentForResult(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkFragmentWithType(position, evdId, title,
                gameUrl, islocalResource, playMode, sensors), requestCode);
    }

    @LogTag
    public void toReportCurrentHomeWork(int position, int evdId, String title, String gameUrl,
                                        boolean islocalResource, PlayMode playMode) {
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkFragment(position, evdId, title, gameUrl, islocalResource, playMode));
    }

    public void toHomeworkResult(HomeworkResultBean resultBean, HomeWorkDetailBean homeWorkDetailBean) {
        toHomeworkResultWithCode(resultBean, homeWorkDetailBean, 0);
    }

    public void toHomeworkResultWithCode(HomeworkResultBean resultBean, HomeWorkDetailBean homeWorkDetailBean, int requestCode) {
        // The third argument to createHomeworkResultFragment is fixed to false on this route.
        pushFragmentForResult(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkResultFragment(resultBean, homeWorkDetailBean, false), requestCode);
    }

    @LogTag
    public void toHomeworkDetail(HomeWorkDetailBean item, boolean cleanIndices) {
        // Clears the shared GlobalState.selectedIds before the detail fragment is created, so a
        // selection left by an earlier page is dropped first.
        if (cleanIndices) {
            GlobalState.selectedIds.clear();
        }
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkDetailFragment(item));
    }

    @LogTag
    public void toHomeworkDetailFragment(HomeWorkDetailBean item, boolean cleanIndices, int code) {
        if (cleanIndices) {
            GlobalState.selectedIds.clear();
        }
        pushFragmentForResult(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkDetailFragment(item), code);
    }

    /**
     * Unlike the fragment routes around it, this one builds an intent and starts it through
     * dispatchIntent without a result code.
     */
    public void toHomeworkPage(ArrayList<AnswerViewBean> datas, int type, ArrayList<ResourceConfigBean> binders, String url) {
        startIntentNoResult(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createAnswerViewPageIntent(datas, type, binders, url));
    }

    public void toHomeworkResults(ArrayList<AnswerViewBean> datas, int type, ArrayList<ResourceConfigBean> binderList) {
        // Passes an empty url.
        toHomeworkPage(datas, type, binderList, "");
    }

    public void toHomeworkResultsPage(ArrayList<AnswerViewBean> datas, int type, ArrayList<ResourceConfigBean> binders) {
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkAnswerFragment(datas, type, binders));
    }

    @LogTag
    public void toHomeworkReview(CourseReviewData courseReviewData) {
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkReviewFragment(courseReviewData));
    }

    @LogTag
    public void toHomeworkReviewWithTeacher(CourseReviewData courseReviewData, LittleTeacherBean littleTeacherBean) {
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createHomeworkReviewWithTeacher(courseReviewData, littleTeacherBean));

    }

    @LogTag
    public void toLittleTeacher(LittleTeacherBean littleTeacherBean, CourseReviewData courseReviewData) {
        pushFragment(((RouterNavigator.Homework) ARouter.getInstance().build("/homework/navigator")
                .navigation()).createLittleTeacherFragment(littleTeacherBean, courseReviewData));
    }

    @LogTag
    public void toCoursePreview(PreviewPageData previewData) {
        pushFragment(((RouterNavigator.Preview) ARouter.getInstance().build("/preview/navigator")
                .navigation()).createPreviewFragment(previewData));
    }

    public void toPlaybackPage(PlaybackPageData playbackPageData) {
        pushFragment(((RouterNavigator.Playback) ARouter.getInstance().build("/playback/navigator")
                .navigation()).createPlaybackFragment(playbackPageData));
    }

    public void toReplayPage(PlaybackPageData playbackPageData) {
        pushFragment(((RouterNavigator.Playback) ARouter.getInstance().build("/playback/navigator")
                .navigation()).createPlaybackReviewFragment(playbackPageData));
    }

    @LogTag
    public void toCourseReview(CourseReviewData courseReviewData) {
        pushFragment(((RouterNavigator.Review) ARouter.getInstance().build("/review/navigator")
                .navigation()).createReviewFragment(courseReviewData));
    }

    public void toEvaluationPage(String evaCode) {
        // Defaults to a null url and an id of 0.
        toEvaluationPageById(evaCode, null, 0);
    }

    public void toEvaluationPageWithUrl(String evaCode, String gameUrl) {
        toEvaluationPageById(evaCode, gameUrl, 0);
    }

    public void toEvaluationPageById(String evaCode, String evaUrl, int evaId) {
        LogUtil.logWarn("chenyu", "---测评答题页面");
        pushFragment(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).createEvaluationFragmentByCode(evaCode, evaUrl, evaId));
    }

    public void toEvaluationWithJson(int evaId, int evaDetailid, String gameUrl, String topic, String evaCode, JsonObject result) {
        // Any exception from resolving the route, building the intent or dispatching it is caught
        // and only printed; the caller gets no signal.
        try {
            startIntentNoResult(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                    .navigation()).buildEvaluationSubmitIntent(evaId, evaDetailid, gameUrl,
                    topic, evaCode, result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @LogTag
    public void toCourseSummary(CourseSummaryData data) {
        // Built directly rather than through ARouter, then pushed like the routed fragments.
        pushFragment(CourseSummaryFragment.newInstance(data));
    }

    public void toMainPageTab(String url, boolean showOldMine) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildPlayIntent(url, showOldMine));
    }

    public void toMainPageSection(String style, boolean showOldMine) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildTextIntent(style, showOldMine));
    }

    public void toMainPageLogin(boolean isRespect) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildHomeIntent(isRespect));
    }

    /**
     * dispatchIntent replaces a requestCode above 0xFFFE with 0.
     */
    @LogTag
    public void toMainPageResources(ArrayList<AppConfigBean.ResList> resList, long fileSize, int position, int requestCode) {
        // 启动资源下载页
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildResourceIntent(resList, fileSize, position), requestCode);
    }

    public void toMainPageLesson(int vipClassId, String url, int lessonType) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildGradeIntent(vipClassId, url, lessonType));
    }

    public void toMainPageFirstTab() {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildRankIntent());
    }

    public void toMainPageNotify(int requestCode) {
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildSettingsIntent(), requestCode);
    }

    public void toMainPageUrl(String url, int requestCode) {
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildUrlIntent(url), requestCode);
    }

    public void toMainPageDefault(int requestCode) {
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildMineIntent(), requestCode);
    }

    public void toMainPageBySchool(String url) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildShareIntent(url));
    }

    public void toMainPageFlag(boolean isWeb) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildCourseIntent(isWeb));
    }

    public void toMainPageTabIndex(int tagIndex) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildTabIntent(tagIndex));
    }

    public void toMainPageHome() {
        toMainPageTabIndex(0);
    }

    public void toMainPageRoot() {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildCheckInIntent());
    }

    public void toMainPageWithId(int id) {
        // For example, toMainPageWithId(7) calls toMainPageUrl("", 7), which starts the intent
        // built for an empty url with request code 7. The id is used only as the request code.
        toMainPageUrl("", id);
    }

    public void toMainPageData(String data, String addressPath, String url, int type, int requestCode) {
        // The four values are wrapped in one DataWrap before the intent is built.
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildDataIntent(new DataWrap(data, addressPath, url, type)), requestCode);
    }

    public void toMainPageMenu(int requestCode) {
        startIntentWithCode(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildAboutIntent(), requestCode);
    }

    public void toMainPageByState(String state, boolean show) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildWebIntent(state, show));
    }

    @LogTag
    public void toDeviceTest() {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildMainIntent());
    }

    public void toFeedback(FeedbackAndSuggestBean bean, String content, boolean enabled) {
        startIntentNoResult(((RouterNavigator.MainPage) ARouter.getInstance().build("/mainpage/navigator")
                .navigation()).buildFeedbackIntent(bean, content, enabled));
    }

    /**
     * Deprecated and empty; calling it has no effect.
     */
    @Deprecated
    public void toMissCourse(MissCourseBean bean, int callBackInt) {
    }

    public void toAiRecordPage(NewAIRecordBean recordBean) {
        pushFragment(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).createNewRecordFragment(recordBean));
    }

    @LogTag
    public void toCourseFragment(VipCourseConfigBean item) {
        BaseFragment fragment;
        // Type 5 is checked first, so it opens the course fragment even when isRepair() is true.
        // Other types open the detail fragment unless they are repair items, which are only logged
        // and not opened.
        if (item.getType() == 5) {
            fragment = ((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                    .navigation()).createCourseFragment(item);
        } else if (!item.isRepair()) {
            fragment = ((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                    .navigation()).createCourseDetailFragment(item);
        } else {
            LogFacade.warnNative("错误打开AI补课");
            return;
        }
        pushFragment(fragment);
    }

    public void toAiRecordCourse(VipCourseConfigBean item) {
        pushFragment(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).createCourseReviewFragment(item));
    }

    public void toImageViewer(ArrayList<String> content, int position) {
        // The intent is built with currentContext(), so building it does not depend on the bound
        // context still being alive.
        startIntentNoResult(CommonImageViewerActivity.newIntent(currentContext(), content, position));
    }

    @LogTag
    public void toExaminationReport(int evaId, boolean type) {
        startIntentNoResult(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).buildExaminationReportIntent(evaId, type));
    }

    @LogTag
    public void toStageReport(int evaId, String gameUrl, String params) {
        pushFragment(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).createStageReportFragment(evaId, gameUrl, params));
    }

    @LogTag
    public void toRateReport(int evaId, String courseStep, String code) {
        startIntentNoResult(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).buildRateReportIntent(evaId, courseStep, code));
    }

    public void toSpiritsPage() {
        // The analytics event is sent only when login info is present, with attendClass as its
        // string value. The spirits fragment is pushed either way.
        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue()).ifPresent(loginBean ->
                PageEvent.trackEventLastWith(77, "" + loginBean.getAttendClass()));
        pushFragment(((RouterNavigator.Spirits) ARouter.getInstance().build("/spirits/navigator")
                .navigation()).createSpiritsFragment());
    }

    /**
     * @param level 通用-级别
     */
    @LogTag
    public void toAIChoose(String level) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildAIChooseIntent(level));
    }

    /**
     * @param level 通用-级别
     */
    @LogTag
    public void toAIEnglishList(String level) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildAIEnglishListIntent(level));
    }

    /**
     * @param level 通用-级别
     */
    @LogTag
    public void toAIChineseList(String level) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildAIChineseListIntent(level));
    }

    /**
     * @param level 通用-级别
     */
    @LogTag
    public void toMagicEarsSpecialSubject(String level) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildSpecialSubjectIntent(level));
    }

    /**
     * Like toMagicEarsAIClass, the module starts the page itself and this navigator's state is
     * neither used nor reset.
     */
    @LogTag
    public void toMagicEarsLiveClass(String jsonData) {
        ((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).startLiveClass(jsonData);
    }

    public void toContainerHome() {
        startIntentNoResult(ContainerActivity.getStartIntent(currentContext()));
    }

    /**
     * @param jsonData 页面数据模型
     */
    @LogTag
    public void toMagicEarsCourseWare(String jsonData) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildCourseWareIntent(jsonData));
    }

    /**
     * @param json 页面数据模型
     */
    @LogTag
    public void toMagicEarsPreviewAndReview(String json) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildPreviewAndReviewIntent(json));
    }

    /**
     * @param url 测评页面url
     */
    @LogTag
    public void toMagicEarsEvaluation(String url) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildEvaluationIntent(url));
    }

    @LogTag
    public void toMagicEarsTestEvaluation(String url, String title, int id) {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildBrowserIntent(url, title, id));
    }

    @LogTag
    public void toMagicEarsEvaluationList() {
        startIntentNoResult(((RouterNavigator.Mmears) ARouter.getInstance().build("/mmears/navigator")
                .navigation()).buildEvaluationListIntent());
    }

    //空方法
    public void doNothing() {
    }

    @LogTag
    public void toCourseReportNew(int evaId, int campId, int recordCid, boolean evaluation) {
        startIntentNoResult(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).buildRecordIntentWithFlag(evaId, campId, recordCid, evaluation));
    }

    @LogTag
    public void toCourseReport(int evaId, int campId, int recordCid) {
        startIntentNoResult(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).buildRecordIntent(evaId, campId, recordCid));
    }

    @LogTag
    public void toTopicReport(int evaId) {
        startIntentNoResult(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).buildTopicReportIntent(evaId));
    }

    @LogTag
    public void toTopicStateReport(int evaId, String params) {
        pushFragment(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).createTopicStateReportFragment(evaId, params));
    }

    @LogTag
    public void toCampReport(int evaId) {
        startIntentNoResult(((RouterNavigator.Evaluation) ARouter.getInstance().build("/evaluation/navigator")
                .navigation()).buildCampReportIntent(evaId));
    }

    @LogTag
    public void toMedalReport(int campId, int recordCid) {
        startIntentNoResult(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).buildRecordDetailIntent(campId, recordCid));
    }

    public void toGoOverStage2(GoOverStage2InfoBean infoBean, int requestCode) {
        // Created directly and pushed with the caller's request code.
        pushFragmentForResult(GoOverCourseStage2Fragment.newInstance(infoBean), requestCode);
    }

    public void toLiveAIClass(CourseAdapterClassBean classBean, GoClassBean goClassBean, int type) {
        // 先解压资源，完成后再进入课堂
        new UnzipTask(new UnzipTask.IUnzipViewCallback() {
            @Override
            public Context getContext() {
                // The task gets the application context, not the navigator's own context.
                return Utils.getApp();
            }

            @Override
            public void onEndTask(boolean result) {
                // result is only logged; the live fragment is pushed whether or not unzipping
                // succeeded.
                LogUtil.logNativeDebug("UnzipTask==AI=" + result);
                BaseFragment fragment = ((RouterNavigator.Live) ARouter.getInstance().build("/live/navigator")
                        .navigation()).createLiveFragment(classBean, goClassBean, type);
                pushFragment(fragment);
            }

            @Override
            public void onStartTask() {
            }
        }).execute(new String[]{"resource"});
    }

    @LogTag
    public void toCommonVideoDefault(String url, String imgUrl) {
        // Defaults: mtaId 0, no autoplay, and not an H5 video.
        toCommonVideoWithFlags(url, imgUrl, 0, false, false);
    }

    @LogTag
    public void toCommonVideoWithFlags(String url, String img, int mtaId, boolean auto, boolean isH5Video) {
        // isH5Video is passed for both of the last two parameters of createIntent.
        startIntentNoResult(CommonVideoActivity.createIntent(currentContext(), url, img, mtaId,
                auto, isH5Video, isH5Video));
    }

    @LogTag
    public void toCommonVideoAll(String url, boolean videoFullScreen, boolean showTop,
                                 boolean needClosetton, boolean needSkiptton, boolean needControlBar, boolean playType, boolean autoPlay,
                                 boolean autoCloseOfFinished, int startSecond, boolean isH5Video) {
        startIntentNoResult(CommonVideoActivity.createFullIntent(currentContext(), url, videoFullScreen, showTop,
                needClosetton, needSkiptton, needControlBar, playType, autoPlay,
                autoCloseOfFinished, startSecond, isH5Video));
    }

    /**
     * This route and toParentsClass take the same arguments and differ only in which AiRecord
     * intent builder they call.
     */
    @LogTag
    public void toBoutiqueVideo(String chapterName, String courseResourceId, BoutiqueConfigBean item) {
        startIntentNoResult(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).buildBoutiqueIntent(chapterName, courseResourceId, item));
    }

    @LogTag
    public void toParentsClass(String chapterName, String courseResourceId, BoutiqueConfigBean item) {
        startIntentNoResult(((RouterNavigator.AiRecord) ARouter.getInstance().build("/airecord/navigator")
                .navigation()).buildBoutiqueLinkIntent(chapterName, courseResourceId, item));
    }

}
