package com.jalmetia.service.strategy.impl;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.CloudLimitService;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.support.ResourcePatternResolver;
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

    @Value("${cloud.limit.scan-package:}")
    private String scanPackage;

    @Override
    public boolean checkRequestLimit(RequestLimitDTO requestLimitDTO) {
        // Always false, so this strategy never reports a request as limited.
        return false;
    }

    @Override
    public CloudLimitTypeEnum getLimitType() {
        return CloudLimitTypeEnum.LEAKY_BUCKET;
    }

    /**
     * Runs once after injection and is also registered as a bean, so the scan runs at startup.
     */
    @PostConstruct
    @Bean(name = "leakyBucketPopThreadPoolScheduler")
    public ThreadPoolTaskScheduler leakyBucketPopThreadConfig() {
        // With an empty scan-package the property falls back to "", which is passed on unchanged.
        List<RequestLimitDTO> list = getTokenLimitList(resourcePatternResolver, CloudLimitTypeEnum.LEAKY_BUCKET, scanPackage);
        if (null == list || list.isEmpty()) {
            log.warn("未扫描到使用【{}】的方法,限流未开启...", CloudLimitTypeEnum.LEAKY_BUCKET.getDesc());
            // A null return means no scheduler exists when no method uses the leaky bucket.
            return null;
        }
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // One thread, so scheduled pops run one after another, never in parallel.
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("漏桶线程");
        log.info("=========>>>>>>>漏桶线程池实例化");
        return scheduler;
    }
}
