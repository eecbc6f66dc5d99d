/*
 * Binds settings under the cloud.limit prefix into a Lombok-generated bean. Its defaults match the
 * annotation's: capacity 50, refill time 1, a 1000 ms period and 50 per period.
 */
package com.jalmetia.config;

import com.jalmetia.enums.CloudLimitTypeEnum;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>
 * 限流属性配置类
 * </p>
 *
 */
@Data
@ConfigurationProperties(prefix = CloudCurrentLimitProperties.CLOUD_CURRENT_LIMIT_PREFIX)
public class CloudCurrentLimitProperties {

    public static final String CLOUD_CURRENT_LIMIT_PREFIX = "cloud.limit";

    /**
     * No default is set, so this stays null unless it is configured.
     */
    private CloudLimitTypeEnum type;
    /**
     * 令牌桶容量
     **/
    private int limitCount = 50;
    /**
     * 令牌生成放入令牌桶时间
     **/
    private long time = 1;

    /**
     * 滑动窗口容量周期,默认1000毫秒一个周期
     **/
    private long period = 1000;

    /**
     * 周期内容限制数量
     **/
    private int limitPeriodCount = 50;

    /**
     * 需要扫描包名
     **/
    private String scanPackage;
    /**
     * 记录被限流请求的URL
     */
    private String recordLimitUrl;
}
