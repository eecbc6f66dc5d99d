/*
 * Holds one Redis key prefix for each limiting strategy, plus a default rejection message that
 * equals the annotation's limitMsg default.
 */
package com.jalmetia.constants;

/**
 * 限流常量池
 *
 */
public interface CloudLimitConstant {
    /**
     * qps
     **/
    String QPS_TOKEN = "cloud:limit:qps:tokenBucket:";
    String QPS_LEAKY_BUCKET = "cloud:limit:qps:leakyBucket:";
    String QPS_FIXED_WINDOW = "cloud:limit:qps:fixedWindow:";
    String QPS_SLIDE_WINDOW = "cloud:limit:qps:slideWindow:";

    /**
     * 限流信息
     **/
    String LIMIT_MSG = "触发限流了";
}
