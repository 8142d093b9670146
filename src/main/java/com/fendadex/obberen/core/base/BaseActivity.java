/*
 * Base class for the app's activities. It rescales every resource lookup through AutoSize so that
 * 768 dp fills the screen height, keeps the screen on, and turns any orientation request into
 * sensor landscape. On Android 8.0 it also handles translucent or floating themes, which may not
 * fix their orientation. onCreate applies that workaround before super.onCreate, then runs
 * initLayout, initView and initData in that order. A started activity's result can go to a
 * one-shot callback, matched in onActivityResult by a random request code. ViewModels come from
 * one lazily built provider, and Rx streams can be auto-disposed on lifecycle events.
 */
package com.fendadex.obberen.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * It implements CustomAdapt so AutoSize reads getSizeInDp and isBaseOnWidth from the activity
 * itself.
 */
public abstract class BaseActivity extends SupportActivity implements CustomAdapt {
    private ViewModelProvider mModelProvider;
    /**
     * These two fields hold the request code and callback of the one pending callback launch; the
     * callback is null when nothing is pending.
     */
    private int mActivityRequestCode;
    private ActivityResultCallback mActivityCallback;
    private AutoSizeFailCallback mCallback;


    /**
     * 检查ModelProvider是否初始化，并返回
     * @return ModelProvider
     */
    private ViewModelProvider checkAndInitModelProvider() {
        // The provider is built once, through the overridable initViewModelProvider, and the same
        // instance is returned to every later caller.
        if (mModelProvider == null) {
            mModelProvider = initViewModelProvider();
        }
        return mModelProvider;
    }

    private boolean fixOrientation() {
        try {
            // Reflection reaches Activity's hidden mActivityInfo and sets its orientation to
            // unspecified, so the platform sees no fixed orientation; any reflection failure is
            // logged and yields false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断当前Activity的Theme是否为Translucent或Floating(透明主题和对话框主题)
     *
     * 这里用反射检查其isTranslucentOrFloating，目的是检查当前Activity的Theme
     */
    private boolean isTranslucentOrFloating(){
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the theme's window attributes through the internal Window styleable array,
            // then calls the hidden static ActivityInfo.isTranslucentOrFloating on them. Any
            // reflection failure leaves the result false, so callers treat the activity as opaque.
            @SuppressLint("PrivateApi") int[] styleableRes = (int[]) Class
                    .forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            try {
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                        TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                m.setAccessible(false);
            } finally {
                ta.recycle();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    
    /**
     * Copies the current display width and height into AutoSizeConfig so the density is computed
     * from the present size, for example after a rotation. A zero width or height leaves the
     * stored size unchanged.
     */
    private void resetScreenSize(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int[] screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
            if(screenSize[0]>0 && screenSize[1]>0){
                AutoSizeConfig.getInstance().setScreenWidth(screenSize[0]);
                AutoSizeConfig.getInstance().setScreenHeight(screenSize[1]);
            }
        }
    }

    private void showTip() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 100;
        params.y = 40;

        TextView vw = new TextView(this);
        vw.setText("海外版APP");
        vw.getPaint().setFakeBoldText(true);

        vw.setTextColor(Color.RED);
        vw.setTextSize(30);
        wm.addView(vw, params);
    }

    /**
     * This method backs getResources. If the base resources or the application is null, it calls
     * mCallback and returns the resources unadapted. Otherwise it initialises AutoSize, refreshes
     * the screen size and rewrites the density so 768 dp spans the height, about 2 pixels per dp
     * on a 1536-pixel-tall screen.
     */
    public Resources adaptAutoSize() {
        Resources res = super.getResources();
        if (res == null || getApplication() == null) {
            if(mCallback!=null) mCallback.onFailed();
        } else {
            AutoSize.checkAndInit(getApplication());
            resetScreenSize();
            AutoSizeCompat.autoConvertDensity(res, getSizeInDp(), isBaseOnWidth());
        }
        return res;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids suppress the closing transition.
        overridePendingTransition(0, 0);
    }


    /**
     * 自动dispose的发射器
     * @param <Bean> 数据类型
     * @return AutoDispose后的发射器
     */
    public  <Bean> AutoDisposeConverter<Bean> autoDispose() {
        // Subscriptions converted with this are disposed at this activity's ON_DESTROY.
        return AutoDispose.autoDisposable(getScopeProvider());
    }
    
    /**
     * 是否是Tablet设备
     * @return true-是；false-否
     */
    protected Boolean isTablet() {
        return Boolean.TRUE;
    }

    /**
     * 初始化Activity
     */
    protected void initActivity() {
        // The order matters: the layout must be set before initView looks up its views.
        initLayout();
        initView();
        initData();
    }

    protected void initLayout() {
        // A tap on a blank part of the content root hides the soft keyboard of the focused view,
        // then reports the click to the Sensors Data auto-track helper.
        findViewById(android.R.id.content).setOnClickListener(v -> {
            View focus = getCurrentFocus();
            if(focus!=null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // A layout id of 0 or less skips setContentView, so no layout is inflated here.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
    }


    /**
     * 自动dispose的发射器
     * @param target 取消订阅时机
     * @param <Bean> 数据类型
     * @return AutoDispose后的发射器
     */
    public <Bean> AutoDisposeConverter<Bean> autoDispose(Lifecycle.Event target) {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, target));
    }

    protected abstract int getLayoutId();

    @Override
    public Resources getResources() {
        // Every resource lookup goes through adaptAutoSize, so the adapted density is re-applied
        // on each call.
        return adaptAutoSize();
    }
    
    @NonNull
    public LifecycleScopeProvider<Lifecycle.Event> getScopeProvider() {
        return AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
    }
    
    /**
     * 管理ViewModel使用
     * @param modelClass ViewModel类
     * @param <T> ViewModel的泛型
     * @return viewModel View模型
     */
    @SuppressWarnings("unused")
    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return checkAndInitModelProvider().get(modelClass);
    }
    
    /**
     * 同一个Activity下多个ViewModel时使用
     * @return ViewModelProvider
     */
    @SuppressWarnings("unused")
    public ViewModelProvider getViewModelProvider() {
        return checkAndInitModelProvider();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a result whose code matches the pending callback's is consumed here, and the
        // callback is then cleared so a new callback launch can start. Any other result goes to
        // super, including one with a matching code but no callback.
        if (mActivityCallback != null && mActivityRequestCode == requestCode) {
            mActivityCallback.onResult(resultCode, data);
            mActivityCallback =null;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the AutoSize adaptation, because the new configuration can bring a new screen
        // size, as on rotation.
        this.getResources();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //安卓8.0Theme透明或AppCompat弹窗兼容
        //Android 8.0不能固定方向//IllegalStateException: Only fullscreen opaque activities can request orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {//透明Theme或AppCompat弹窗不适配
                // This runs before super.onCreate, where Android 8.0 performs the orientation
                // check.
                fixOrientation();
            }
        }
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity's window is shown.
        Window window = getWindow();
        //screen on
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initActivity();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced so that later getIntent calls return the newest one.
        setIntent(intent);
    }
    
    public void setOnAutoSizeCompatFailCallback(AutoSizeFailCallback callback) {
        this.mCallback = callback;
    }
    
    /**
     只允许当前页面横屏方向
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //Only fullscreen opaque activities can request orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {//Theme透明或AppCompat弹窗不适配
                return;
            }
        }
        
        // The requestedOrientation argument is ignored and every request becomes sensor landscape.
        // Use setRequestedOrientationParam to pass a specific orientation.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    
    /**
     * 设置当前页面的方向
     */
    public void setRequestedOrientationParam(int requestedOrientation) {
        //Only fullscreen opaque activities can request orientation
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating()) {//Theme透明或AppCompat弹窗不适配
                return;
            }
        }
        
        // Passes the caller's orientation through unchanged, with the same Android 8.0 skip.
        super.setRequestedOrientation(requestedOrientation);
    }
    
    @Override
    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // Suppresses the opening transition for launches through this overload.
        overridePendingTransition(0, 0);
    }
    
    /**
     * 强制移除SurfaceView
     *
     * @param sv SurfaceView
     */
    @SuppressWarnings("unused")
    public final void stripSurfaceView(final SurfaceView sv) {
        final ViewParent parent = sv.getParent();
        if (parent != null) {
            // The parent must be a FrameLayout, since any other parent type throws
            // ClassCastException; a SurfaceView without a parent is left alone.
            FrameLayout viewGroup = (FrameLayout) parent;
            viewGroup.removeView(sv);
        }
    }

    public void startActivityForResult(Class<? extends Activity> activityClazz, ActivityResultCallback callback) {
        startActivityForResult(new Intent(this, activityClazz), null, callback);
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback callback){
        startActivityForResult(intent, null, callback);
    }

    public void startActivityForResult(Intent intent, @Nullable Bundle options, ActivityResultCallback callback){
        // While a launch is pending, further callback launches are ignored: the intent is not
        // started and the new callback is dropped.
        if(mActivityCallback==null){
            mActivityCallback=callback;
            // Math.pow(2, 16) is 65536, so the code is drawn from 0 to 65535.
            mActivityRequestCode = new SecureRandom().nextInt((int) Math.pow(2, 16));
            startActivityForResult(intent, mActivityRequestCode, options);
        }
    }

    public interface ActivityResultCallback {
        void onResult(int resultCode, @Nullable Intent data);
    }
    
    protected abstract void initData();
    
    protected abstract void initView();
    
    /**
     * It is called lazily from checkAndInitModelProvider, and the default scopes ViewModels to
     * this activity.
     */
    protected ViewModelProvider initViewModelProvider() {
        return new ViewModelProvider(this);
    }

    @Override
    public float getSizeInDp() {
        // This is the design size in dp that AutoSize maps onto the screen; because isBaseOnWidth
        // is false, it is the height.
        return 768f;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }


    @SuppressWarnings("all")
    public interface AutoSizeFailCallback {
        void onFailed();
    }
}
