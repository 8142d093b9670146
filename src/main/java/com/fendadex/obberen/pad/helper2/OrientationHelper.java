/*
 * Corrects layout and orientation quirks around the system navigation bar and screen rotation. Two
 * methods give a vertical offset for a 270-degree rotation; the activity version first checks that
 * the bar is shown, then runs the window-manager version. One method shrinks a picker's content
 * width after its first layout when the bar sits at the side. On API 26 only, a translucent
 * activity has its requested orientation reset to unspecified through reflection on framework
 * fields.
 */
package com.fendadex.obberen.pad.helper2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.core.spans.NavigationBarUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OrientationHelper {
    /**
     * 计算屏幕旋转时的偏移量。
     * @param windowManager 调用activity.getWindowManager()获取
     * @return 屏幕旋转270度时返回负的高度偏移，否则返回0
     */
    public static int getRotationOffset(WindowManager windowManager) {
        // Without a window manager no rotation can be read, so there is no offset.
        if(windowManager == null) return 0;
        boolean bHasVirtualNavigationBar = DeviceUtils2.hasVirtualNavigationBar();
        // Applies only when DeviceUtils2 reports no virtual navigation bar; example: rotation 270
        // with a 96 px bar returns -96.
        if(!bHasVirtualNavigationBar) {
            if(windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
                return -BarUtils.getNavBarHeight();
            }
        }
        return 0;
    }

    /**
     * 导航栏显示时，计算屏幕旋转时的偏移量。
     * @param activity activity
     * @return 屏幕旋转270度时返回负的高度偏移，否则返回0
     */
    public static int getActivityRotationOffset(Activity activity) {
        // Returns 0 whenever the bar is hidden, before any rotation is checked.
        if(!NavigationBarUtils.isNavigationBarShown(activity)) return 0;
        return getRotationOffset(activity.getWindowManager());
    }

    /**
     * 存在导航栏时，将pickerView内容区域的宽度减去导航栏高度
     * @param activity Activity
     * @param pickerView PickerView
     */
    public static void adjustPickerLayout(final Activity activity, final com.bigkoo.pickerview.view.BasePickerView pickerView) {
        int navBarHeight = NavigationBarUtils.getNavigationBarHeight(activity);
        // Runs only for a bar of positive height that is not at the bottom, that is, a side bar
        // that takes up width.
        if(navBarHeight > 0 && !DeviceUtils2.isNavigationBarAtBottom(activity)) {
            try {
                // Reads the field "contentContainer" of BasePickerView by reflection; if it is absent or
                // inaccessible, the exception is printed and the layout is left unchanged.
                Field field = com.bigkoo.pickerview.view.BasePickerView.class.getDeclaredField("contentContainer");
                field.setAccessible(true);
                final ViewGroup contentView = (ViewGroup) field.get(pickerView);
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Width is 0 until the first layout pass, so the listener waits for a real
                        // width and then removes itself so the shrink happens once; example: 1920
                        // wide with a 96 px bar becomes 1824.
                        if (contentView.getWidth() > 0) {
                            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                            layoutParams.width = contentView.getWidth() - navBarHeight;
                            contentView.setLayoutParams(layoutParams);
                        }
                    }
                });

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean setUnspecifiedOrientation(Activity activity) {
        try {
            // Writes screenOrientation on the activity's own ActivityInfo object; any reflection
            // failure is printed and reported as false, which fixOrientationForOreo ignores.
            Field activityInfo = Activity.class.getDeclaredField("mActivityInfo");
            activityInfo.setAccessible(true);
            ActivityInfo info = (ActivityInfo) activityInfo.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            activityInfo.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void fixOrientationForOreo(Activity activity) {
        // Exact match on API 26, so other versions and opaque activities are left alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isActivityTranslucent(activity)) {
                setUnspecifiedOrientation(activity);
            }
        }
    }

    private static boolean isActivityTranslucent(Activity activity) {
        boolean translucent = false;
        TypedArray typedArray = null;
        try {
            // Reads the framework's internal Window attribute array by reflection, resolves it
            // against the activity theme and passes the result to ActivityInfo's static
            // isTranslucentOrFloating; any failure leaves the answer false.
            Class<?> stylexcls = Class.forName("com.android.internal.R$styleable");
            Field windowField = stylexcls.getField("Window");
            int[] stylexable = (int[]) windowField.get(null);
            typedArray = activity.obtainStyledAttributes(stylexable);
            Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);// 跳过java的访问检查
            translucent = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);// 恢复java的访问检查
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (typedArray != null) {
                // Recycled in finally so the styled attributes are released even when the
                // reflective call throws.
                typedArray.recycle();
            }
        }
        return translucent;
    }
}
