/*
 * Runs before each method carrying CloudLimitAnnottion, builds that method's Redis key and
 * settings, and passes them to every injected CloudLimitService whose type matches the annotation.
 * The first one that reports the limit reached aborts the call with a CloudLimitException holding
 * the annotation's limitMsg.
 */
package com.jalmetia.aspect;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.exception.CloudLimitException;
import com.jalmetia.service.strategy.CloudLimitService;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 限流切面
 *
 */
@Aspect
public class CloudLimitAspect {
    @Autowired
    private List<CloudLimitService> cloudLimitServices;

    @Before("@annotation(com.jalmetia.annotation.CloudLimitAnnottion)")
    public void checkLimit(JoinPoint joinPoint) {
        RequestLimitDTO requestLimitDTO = RequestLimitDTO.of(((MethodSignature) joinPoint.getSignature()).getMethod());
        for (CloudLimitService service : cloudLimitServices) {
            // The type test comes first, so && skips checkRequestLimit on the other strategies;
            // this matters because a check records the request in Redis.
            if (service.getLimitType() == requestLimitDTO.getLimiter().type() && service.checkRequestLimit(requestLimitDTO)) {
                throw new CloudLimitException(requestLimitDTO.getLimiter().limitMsg());
            }
        }
    }
}
