/*
 * Turns an annotated method into the Redis key and annotation settings that a strategy needs.
 */
package com.jalmetia.dto;

import com.jalmetia.annotation.CloudLimitAnnottion;

import java.lang.reflect.Method;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 限流请求pojo
 *
 */
@Data
@AllArgsConstructor
public class RequestLimitDTO {
    /**
     * redis-key: 类型前缀 + limitKey(),未设置时为 类名.方法名
     **/
    private String key;

    private CloudLimitAnnottion limiter;

    /**
     * The method must carry CloudLimitAnnottion, because getAnnotation returns null otherwise and
     * limiter.limitKey() then throws. Example: token() gets the type prefix plus
     * "com.jalmetia.example.ExampleApplication$LimitController.token".
     */
    public static RequestLimitDTO of(Method method) {
        CloudLimitAnnottion limiter = method.getAnnotation(CloudLimitAnnottion.class);
        String key = limiter.limitKey().isEmpty()
                ? method.getDeclaringClass().getName() + "." + method.getName() : limiter.limitKey();
        return new RequestLimitDTO(limiter.type().getPrefix() + key, limiter);
    }
}
