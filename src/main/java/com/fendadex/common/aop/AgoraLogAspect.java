/*
 * Supplies one shared instance of an aspect that writes the name and arguments of each intercepted
 * method to the log under the tag Agora. The static block builds the instance once, getInstance
 * hands it out, and logMethod formats the join point and passes the line to LogFacade.info.
 */
package com.fendadex.common.aop;

import com.fendadex.common.log.LogFacade;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

import java.util.Arrays;

/**
 * 方法调用日志切面，日志TAG为Agora
 */
public class AgoraLogAspect {


    public static AgoraLogAspect instance;

    /**
     * Holds whatever the static block caught, so getInstance can attach it as the cause.
     */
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
        instance = new AgoraLogAspect();
    }

    /**
     * When construction in the static block failed, this throws NoAspectBoundException with the class name and the
     * kept error.
     */
    public static AgoraLogAspect getInstance(){
        if(instance == null){
            throw new NoAspectBoundException("com.fendadex.common.aop.AgoraLogAspect", initError);
        }
        return instance;
    }

    /**
     * 打印被拦截方法的方法名与参数
     * @param joinPoint
     */
    public void logMethod(JoinPoint joinPoint) {
        StringBuilder sb = new StringBuilder();
        sb.append(" METHOD:[");
        sb.append(joinPoint.getSignature().getName());
        //方法参数列表中有内容时才输出params
        if (joinPoint.getArgs() == null || joinPoint.getArgs().length == 0 ) {
            sb.append("]");
        } else {
            // For arguments "a" and 3 the line reads " METHOD:[save] PARAMS:[a, 3]".
            sb.append("] PARAMS:");
            sb.append(Arrays.toString(joinPoint.getArgs()));
        }

        LogFacade.info("Agora",sb.toString());
    }
}
