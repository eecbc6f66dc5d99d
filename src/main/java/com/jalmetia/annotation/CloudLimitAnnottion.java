/*
 * Declares a method-level runtime annotation that holds the rate-limit settings for one method. It
 * names the limiting strategy and gives the bucket capacity and refill interval. It also gives the
 * period length and per-period count, the rejection message and an optional custom Redis key.
 */
package com.jalmetia.annotation;

import com.jalmetia.enums.CloudLimitTypeEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 限流注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Order(Ordered.HIGHEST_PRECEDENCE)
@Inherited
public @interface CloudLimitAnnottion {
    /**
     * 限流enum
     **/
    CloudLimitTypeEnum type() default CloudLimitTypeEnum.TOKEN;

    /**
     * 令牌桶容量
     **/
    int limitCount() default 50;

    /**
     * 令牌生成放入令牌桶时间
     **/
    long time() default 1;

    /**
     * Unit for time(). The token bucket uses it to turn time() into milliseconds, so 1 with
     * SECONDS becomes 1000.
     */
    TimeUnit unit() default TimeUnit.SECONDS;

    /**
     * 滑动窗口容量周期,默认1000毫秒一个周期
     **/
    long period() default 1000;

    /**
     * 周期内容限制数量
     **/
    int limitPeriodCount() default 50;

    /**
     * 限流提示语
     **/
    String limitMsg() default "触发限流了";

    /**
     * 限流自定义redis-key
     **/
    String limitKey() default "";
}
