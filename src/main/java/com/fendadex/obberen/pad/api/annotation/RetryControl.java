package com.fendadex.obberen.pad.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 重试控制: a Retrofit method marked needRetry = false (answer submissions ...) is sent once,
 * without the retry / CDN-switch chain of ApiFactory's client.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RetryControl {
    boolean needRetry() default true;
}
