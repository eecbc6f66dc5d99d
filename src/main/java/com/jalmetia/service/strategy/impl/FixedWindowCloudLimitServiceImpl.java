/*
 * Fixed-window limiter. Each key has a Redis counter, and the window of period() milliseconds
 * starts at the first request. The limit is reported once the count goes above limitPeriodCount().
 */
package com.jalmetia.service.strategy.impl;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.CloudLimitService;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * 固定窗口实现限流
 *
 */
@Service
public class FixedWindowCloudLimitServiceImpl implements CloudLimitService {
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 窗口从第一次请求开始,period()毫秒后计数过期
     **/
    @Override
    public boolean checkRequestLimit(RequestLimitDTO requestLimitDTO) {
        // INCR creates a missing key at 1 and returns the new value, so concurrent requests each
        // see a distinct count.
        Long count = stringRedisTemplate.opsForValue().increment(requestLimitDTO.getKey());
        if (count != null && count == 1) {
            stringRedisTemplate.expire(requestLimitDTO.getKey(), Duration.ofMillis(requestLimitDTO.getLimiter().period()));
        }
        // Rejected calls still increment the count. With limitPeriodCount 3, counts 1 to 3 pass
        // and count 4 is limited until the key expires; the next INCR then starts again at 1.
        return count != null && count > requestLimitDTO.getLimiter().limitPeriodCount();
    }

    @Override
    public CloudLimitTypeEnum getLimitType() {
        return CloudLimitTypeEnum.FIXED_WINDOW;
    }
}
