/*
 * Spring configuration class that declares no beans and holds only a logger.
 */
package com.jalmetia.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 线程池配置
 *
 */
@Configuration
public class ThreadPoolConfig {
    private static final Logger log = LoggerFactory.getLogger(ThreadPoolConfig.class);
}
