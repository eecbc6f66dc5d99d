/*
 * Registers the limiter with Spring. @Import makes the aspect, the four strategy services and
 * ThreadPoolConfig into beans, and CloudCurrentLimitProperties is bound. The class also defines a
 * Redis template and a script that returns Long and is loaded from the classpath.
 */
package com.jalmetia.config;

import com.jalmetia.aspect.CloudLimitAspect;
import com.jalmetia.service.strategy.impl.FixedWindowCloudLimitServiceImpl;
import com.jalmetia.service.strategy.impl.LeakyBucketCloudLimitServiceImpl;
import com.jalmetia.service.strategy.impl.SlideWindowCloudLimitServiceImpl;
import com.jalmetia.service.strategy.impl.TokenBucketCloudLimitServiceImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 限流自动配置
 *
 */
@Configuration
@EnableConfigurationProperties(CloudCurrentLimitProperties.class)
@Import({ThreadPoolConfig.class, CloudLimitAspect.class, TokenBucketCloudLimitServiceImpl.class, LeakyBucketCloudLimitServiceImpl.class,
        FixedWindowCloudLimitServiceImpl.class, SlideWindowCloudLimitServiceImpl.class})
public class CloudLimitAutoConfiguration {

    /**
     * 值按纯文本写入,lua脚本可用tonumber读取参数
     **/
    @Bean
    public RedisTemplate<String, Object> cloudLimitRedisTemplate(RedisConnectionFactory redisConnectionFactory) {
        // The template is built by hand here, so it only works with the connection factory that
        // Spring injects and the serializers set below.
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // StringRedisSerializer writes keys as plain UTF-8 text, the same bytes
        // StringRedisTemplate uses. So a key written by one template can be found by the other.
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new GenericToStringSerializer<>(Object.class));
        return redisTemplate;
    }

    @Bean
    public DefaultRedisScript<Long> redisScript() {
        DefaultRedisScript<Long> redisScript = new DefaultRedisScript<>();
        // The path is resolved on the application classpath, so lua/tokenBucket.lua must be
        // packaged with the resources.
        redisScript.setLocation(new ClassPathResource("lua/tokenBucket.lua"));
        // The result type makes Spring Data Redis return the script's integer reply as a Long.
        redisScript.setResultType(Long.class);
        return redisScript;
    }
}
