/*
 * Limits requests with a token bucket by running an injected Redis script on one key per request.
 * It passes the capacity, refill amount, current time and refill interval, and a script result of
 * 0 means the request is limited. Both the capacity and the refill amount come from limitCount,
 * and the interval is time() converted by unit() into milliseconds. When the startup scan finds
 * methods using this strategy, it also creates a single-thread scheduler bean.
 */
package com.jalmetia.service.strategy.impl;

import com.jalmetia.config.CloudCurrentLimitProperties;
import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.CloudLimitService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * 令牌桶实现限流
 *
 */
@Service
public class TokenBucketCloudLimitServiceImpl implements CloudLimitService {
    private static final Logger log = LoggerFactory.getLogger(TokenBucketCloudLimitServiceImpl.class);

    @Value("${cloud.limit.scan-package:}")
    private String scanPackage;

    private CloudCurrentLimitProperties properties;

    public TokenBucketCloudLimitServiceImpl() {
    }

    public TokenBucketCloudLimitServiceImpl(CloudCurrentLimitProperties properties) {
        this.properties = properties;
    }

    @Autowired
    private ResourcePatternResolver resourcePatternResolver;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private DefaultRedisScript<Long> redisScript;

    @Override
    public boolean checkRequestLimit(RequestLimitDTO requestLimitDTO) {
        // Redis scripts receive keys apart from their arguments; this list holds only the bucket
        // key.
        List<String> keys = new ArrayList<>();
        keys.add(requestLimitDTO.getKey());
        // The arguments are capacity, refill count, current time in ms and refill interval in ms,
        // e.g. (50, 50, now, 1000) by default.
        Long res = redisTemplate.execute(redisScript, keys,
                requestLimitDTO.getLimiter().limitCount(), requestLimitDTO.getLimiter().limitCount(), System.currentTimeMillis(),
                requestLimitDTO.getLimiter().unit().toMillis(requestLimitDTO.getLimiter().time()));
        // Only a result of exactly 0 rejects the request; a null or nonzero result lets it
        // through.
        if (res != null && res == 0) {
            return true;
        }
        return false;
    }

    @Override
    public CloudLimitTypeEnum getLimitType() {
        return CloudLimitTypeEnum.TOKEN;
    }

    @PostConstruct
    @Bean(name = "tokenPushThreadPoolScheduler")
    public ThreadPoolTaskScheduler tokenPushThreadConfig() {
        List<RequestLimitDTO> list = getLimitList(resourcePatternResolver, CloudLimitTypeEnum.TOKEN, scanPackage);
        // Same guard as the leaky bucket: with no matching methods, null is returned instead of a
        // scheduler.
        if (null == list || list.isEmpty()) {
            log.warn("未扫描到使用【{}】的方法,限流未开启...", CloudLimitTypeEnum.TOKEN.getDesc());
            return null;
        }
        // Plain scheduler, unlike the leaky bucket's, which overrides initialize to register its
        // drain tasks.
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("令牌桶线程");
        log.info("=========>>>>>>>令牌桶线程池实例化");
        return scheduler;
    }
}
