/*
 * Lists the limiting algorithms. Each constant carries the Redis key prefix that
 * RequestLimitDTO.of prepends, plus a description.
 */
package com.jalmetia.enums;

import com.jalmetia.constants.CloudLimitConstant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 限流类型
 *
 */
@Getter
@AllArgsConstructor
public enum CloudLimitTypeEnum {
    /**
     * A type is only enforced if some service bean's getLimitType returns this constant.
     */
    TOKEN(CloudLimitConstant.QPS_TOKEN, "令牌桶"),
    LEAKY_BUCKET(CloudLimitConstant.QPS_LEAKY_BUCKET, "漏桶"),
    FIXED_WINDOW(CloudLimitConstant.QPS_FIXED_WINDOW, "固定窗口"),
    SLIDE_WINDOW(CloudLimitConstant.QPS_SLIDE_WINDOW, "滑动窗口");

    /**
     * redis-key前缀
     **/
    private final String prefix;

    private final String desc;
}
