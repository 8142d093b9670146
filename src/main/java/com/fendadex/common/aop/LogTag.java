package com.fendadex.common.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用该注解的方法，会使用 {com.fendadex.common.log.LogFacade} 进行打印
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface LogTag {
    /**
     * log tag
     *@return tag
     */
    String tag() default "";
}
