/*
 * Logs calls to methods marked with LogTag, with the target's class name in front, under the
 * annotation's tag or under an empty tag when none is set. It uses the same static singleton setup
 * as the other aspects: the static block builds the instance, and getInstance hands it out or
 * throws with the stored error.
 */
package com.fendadex.common.aop;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.LogFacade;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

import java.util.Arrays;

/**
 * 针对LogTag注解方法的日志切面
 */
public class LogAspect {

    public static LogAspect instance;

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
        instance = new LogAspect();
    }

    public static LogAspect getInstance(){
        if(instance == null){
            throw new NoAspectBoundException("com.fendadex.common.aop.LogAspect", initError);
        }
        return instance;
    }

    public void logMethod(JoinPoint joinPoint, LogTag logTag) {
        String targetName = joinPoint.getTarget().getClass().getSimpleName();
        // 自定义TAG为空时，使用空TAG打印
        boolean tagIsEmpty = StringUtils.isEmpty(logTag.tag());

        StringBuilder sb = new StringBuilder();
        // getSimpleName is empty for anonymous classes, so calls on those targets leave out the
        // TARGE: prefix; otherwise the fully qualified name is printed.
        sb.append(StringUtils.isEmpty(targetName) ? "" : "TARGE:" + joinPoint.getTarget().getClass().getName());
        sb.append(" METHOD:[");
        sb.append(joinPoint.getSignature().getName());
        //方法参数列表中有内容时才输出params
        if (joinPoint.getArgs() == null || joinPoint.getArgs().length == 0 ) {
            sb.append("]");
        } else {
            // Arrays.toString already adds brackets, so two arguments show as PARAMS:[[a, b]].
            sb.append("] PARAMS:[");
            sb.append(Arrays.toString(joinPoint.getArgs()));
            sb.append("]");
        }


        if (tagIsEmpty) {
            LogFacade.info("", sb.toString());
        } else {
            LogFacade.info(logTag.tag(), sb.toString());
        }

    }


}
