/*
 * Integration tests that call the example endpoints through MockMvc against Redis. They also check
 * that the token strategy's scan finds only the annotated methods of one type in a package, and
 * that the visit counter restarts after reset.
 */
package com.jalmetia.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalmetia.dto.RequestLimitDTO;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.service.strategy.impl.TokenBucketCloudLimitServiceImpl;
import com.jalmetia.visit.constant.VisitConstant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTest {
    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TokenBucketCloudLimitServiceImpl tokenService;

    /**
     * 容量内的请求通过,下一个返回429和提示语,等待后再次通过
     **/
    @ParameterizedTest
    @CsvSource({"/custom, custom, 2, 请稍后再试, 2100", "/leaky, leaky, 3, 触发限流了, 3100",
            "/fixed, fixed, 3, 触发限流了, 1100", "/slide, slide, 3, 触发限流了, 1100"})
    void limitsThenRecovers(String url, String key, int passes, String msg, long waitMs) throws Exception {
        // Clears keys before each case so earlier runs leave no counts. The pattern matches any
        // prefix under cloud:limit: that ends in the case's key, such as a default key ending in
        // LimitController.leaky.
        stringRedisTemplate.delete(stringRedisTemplate.keys("cloud:limit:*" + key));
        for (int i = 0; i < passes; i++) {
            mockMvc.perform(get(url)).andExpect(status().isOk());
        }
        // The request after the allowed passes must be rejected with the annotation's message.
        // Endpoints without limitMsg are expected to return 触发限流了.
        mockMvc.perform(get(url)).andExpect(status().isTooManyRequests()).andExpect(content().string(msg));
        // Each wait is a little longer than the window that the case expects to end, for example
        // 2100 ms for /custom. So the next request must be admitted again.
        Thread.sleep(waitMs);
        mockMvc.perform(get(url)).andExpect(status().isOk());
    }

    @Test
    void scanFindsMethodsOfOneType() {
        // Only the two TOKEN methods, token and custom, are expected. leaky, fixed and slide use
        // other types and are left out.
        assertThat(tokenService.getLimitList(context, CloudLimitTypeEnum.TOKEN, "com.jalmetia.example"))
                .extracting(RequestLimitDTO::getKey).containsExactlyInAnyOrder("cloud:limit:qps:tokenBucket:custom",
                        "cloud:limit:qps:tokenBucket:com.jalmetia.example.ExampleApplication$LimitController.token");
        // A package with no annotated methods yields an empty list.
        assertThat(tokenService.getLimitList(context, CloudLimitTypeEnum.TOKEN, "com.jalmetia.enums")).isEmpty();
    }

    @Test
    void visitCountStartsFromOneAfterReset() {
        // Adds one first so that reset has a count to clear.
        VisitConstant.addOne();
        VisitConstant.reset();
        assertThat(VisitConstant.addOne()).isEqualTo(1);
        // The second increment after reset must equal both VisitConstant.minCount and 2.
        assertThat(VisitConstant.addOne()).isEqualTo(VisitConstant.minCount).isEqualTo(2);
    }
}
