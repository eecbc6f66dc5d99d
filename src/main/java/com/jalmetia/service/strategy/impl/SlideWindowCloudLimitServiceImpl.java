/*
 * Sliding-window limiter. Each key has a Redis sorted set with one member per admitted request,
 * scored by its time in milliseconds. Old members are trimmed before counting, and a request is
 * admitted only while fewer than limitPeriodCount() remain.
 */
package com.jalmetia.service.strategy.impl;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.CloudLimitService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;
import org.springframework.stereotype.Service;

/**
 * 滑动窗口实现限流
 *
 */
@Service
public class SlideWindowCloudLimitServiceImpl implements CloudLimitService {
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 有序集合记录请求时间,每次先移除period()毫秒前的记录
     **/
    @Override
    public boolean checkRequestLimit(RequestLimitDTO requestLimitDTO) {
        long now = System.currentTimeMillis();
        ZSetOperations<String, String> window = stringRedisTemplate.opsForZSet();
        // Scores up to and including now minus period() are removed. For example, with period
        // 1000, a request at 5000 removes entries scored at or below 4000.
        window.removeRangeByScore(requestLimitDTO.getKey(), 0, now - requestLimitDTO.getLimiter().period());
        Long count = window.zCard(requestLimitDTO.getKey());
        // A limited request returns before add, so rejected calls never take a place in the
        // window.
        if (count != null && count >= requestLimitDTO.getLimiter().limitPeriodCount()) {
            return true;
        }
        // A random member keeps requests in the same millisecond apart, since adding a member that
        // already exists only updates its score.
        window.add(requestLimitDTO.getKey(), UUID.randomUUID().toString(), now);
        return false;
    }

    @Override
    public CloudLimitTypeEnum getLimitType() {
        return CloudLimitTypeEnum.SLIDE_WINDOW;
    }
}
