/*
 * Limits requests with a leaky bucket kept as one Redis list per key. Each request appends an
 * element, and a push that takes the list past limitCount is undone and rejected. When the startup
 * scan finds methods using this strategy, a scheduler drains every list from its head at a fixed
 * rate. The check and the drain share only the Redis list named by each DTO's key.
 */
package com.jalmetia.service.strategy.impl;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.CloudLimitService;

import java.time.Duration;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * 漏桶实现限流
 *
 */
@Service
public class LeakyBucketCloudLimitServiceImpl implements CloudLimitService {
    private static final Logger log = LoggerFactory.getLogger(LeakyBucketCloudLimitServiceImpl.class);

    @Autowired
    private ResourcePatternResolver resourcePatternResolver;

    /**
     * Empty when cloud.limit.scan-package is unset; passed to the getLimitList scan below.
     */
    @Value("${cloud.limit.scan-package:}")
    private String scanPackage;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Override
    public boolean checkRequestLimit(RequestLimitDTO requestLimitDTO) {
        // 桶满时撤回刚加入的水滴并限流
        Long size = stringRedisTemplate.opsForList().rightPush(requestLimitDTO.getKey(), "1");
        // Returning true means the request is limited. With limitCount 50, the 51st push gives
        // size 51 and is popped again, so the list stays at 50.
        if (size != null && size > requestLimitDTO.getLimiter().limitCount()) {
            stringRedisTemplate.opsForList().rightPop(requestLimitDTO.getKey());
            return true;
        }
        return false;
    }

    @Override
    public CloudLimitTypeEnum getLimitType() {
        return CloudLimitTypeEnum.LEAKY_BUCKET;
    }

    @PostConstruct
    @Bean(name = "leakyBucketPopThreadPoolScheduler")
    public ThreadPoolTaskScheduler leakyBucketPopThreadConfig() {
        List<RequestLimitDTO> list = getLimitList(resourcePatternResolver, CloudLimitTypeEnum.LEAKY_BUCKET, scanPackage);
        // With no matching methods nothing would drain the lists, so null is returned instead of a
        // scheduler.
        if (null == list || list.isEmpty()) {
            log.warn("未扫描到使用【{}】的方法,限流未开启...", CloudLimitTypeEnum.LEAKY_BUCKET.getDesc());
            return null;
        }
        // 仅在Spring初始化的调度器上定时漏水, 每period()毫秒移除limitPeriodCount()个水滴
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler() {
            @Override
            public void initialize() {
                super.initialize();
                // LTRIM from index limitPeriodCount to -1 drops the oldest limitPeriodCount
                // elements. At 50 per 1000 ms a list of 70 falls to 20 in one tick, and a list of
                // 50 or fewer is removed entirely.
                list.forEach(dto -> scheduleAtFixedRate(() -> stringRedisTemplate.opsForList().trim(dto.getKey(),
                        dto.getLimiter().limitPeriodCount(), -1), Duration.ofMillis(dto.getLimiter().period())));
            }
        };
        // A single thread runs the drain task of every key in turn.
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("漏桶线程");
        log.info("=========>>>>>>>漏桶线程池实例化");
        return scheduler;
    }
}
