/*
 * Drops a repeated click on the same view within two seconds of the last accepted one; otherwise
 * the intercepted method runs. The last accepted time and view id live in static fields shared by
 * every intercepted method, so a click on any guarded view resets the window for all of them. The
 * instance follows the static-block singleton pattern used by the other aspects.
 */
package com.fendadex.common.aop;

import android.view.View;

import com.fendadex.common.log.LogFacade;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

import java.util.Calendar;

/**
 * 防止用户重复点击
 */
public class SingleClickAspect {

    private static long lastClickTime;

    private static int lastClickViewId;

    public static long getLastClickTime() {
        return lastClickTime;
    }

    public static int getLastClickViewId() {
        return lastClickViewId;
    }

    public static void setLastClickTime(long currentTime) {
        SingleClickAspect.lastClickTime = currentTime;
    }

    public static void setLastClickViewId(int currentViewId) {
        SingleClickAspect.lastClickViewId = currentViewId;
    }

    public static SingleClickAspect instance;

    private static Throwable initError;

    static {
        try {
            init();
        } catch (Throwable error) {
            initError = error;
        }
    }

    /**
     * 初始化
     */
    private static void init(){
        instance = new SingleClickAspect();
    }

    public static SingleClickAspect getInstance(){
        if(instance == null){
            throw new NoAspectBoundException("com.fendadex.common.aop.SingleClickAspect", initError);
        }
        return instance;
    }

    public void aroundClick(ProceedingJoinPoint joinPoint) throws Throwable {
        // 获取方法参数值数组
        Object[] args = joinPoint.getArgs();
        View selectView = null;
        // 遍历方法参数值数组，取出View类型的参数
        for (Object arg : args) {
            // If several View arguments are passed, the last one wins.
            if (arg instanceof View) {
                selectView  = (View) arg;
            }
        }
        // Without a View argument, the method proceeds without the click guard.
        if (selectView != null) {
            LogFacade.debugNative("SingleClickAspect lastClickTime:"+ SingleClickAspect.getLastClickTime());

            long currentTime = Calendar.getInstance().getTimeInMillis();
            //判断两次点击的间隔

            if (currentTime - SingleClickAspect.getLastClickTime() < 2000
                && selectView.getId() ==  SingleClickAspect.getLastClickViewId()) {
                // Returning without proceed means the method body never runs, and the stored time
                // is not refreshed, so the window counts from the last accepted click.
                return;
            }
            SingleClickAspect.setLastClickTime(currentTime);
            SingleClickAspect.setLastClickViewId(selectView.getId());

            LogFacade.infoNative("SingleClickAspect currentTime:"+currentTime);
            joinPoint.proceed();
        } else {
            joinPoint.proceed();
        }
    }
}
