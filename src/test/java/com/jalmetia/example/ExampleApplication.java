/*
 * Spring Boot test application with one GET endpoint per limiter setup. The aspect checks each
 * endpoint before its body runs. The controller's handler turns a CloudLimitException into a 429
 * response whose body is the limit message.
 */
package com.jalmetia.example;

import com.jalmetia.annotation.CloudLimitAnnottion;
import com.jalmetia.enums.CloudLimitTypeEnum;
import com.jalmetia.exception.CloudLimitException;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用: 被限流的请求返回429和限流提示语
 *
 */
@SpringBootApplication
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @RestController
    public static class LimitController {
        /**
         * No type is set. The scan test expects this method among the TOKEN limits, under the
         * default key built from the class and method names.
         */
        @GetMapping("/token")
        @CloudLimitAnnottion(limitCount = 3)
        public String token() {
            return "ok";
        }

        /**
         * limitKey replaces the default key, so the key becomes the token prefix plus "custom".
         * The test expects two passes, then 请稍后再试, then recovery after 2100 ms.
         */
        @GetMapping("/custom")
        @CloudLimitAnnottion(limitCount = 2, time = 2, limitKey = "custom", limitMsg = "请稍后再试")
        public String custom() {
            return "ok";
        }

        /**
         * The test expects three passes before this endpoint is limited, and recovery after 3100
         * ms.
         */
        @GetMapping("/leaky")
        @CloudLimitAnnottion(type = CloudLimitTypeEnum.LEAKY_BUCKET, limitCount = 3, period = 3000, limitPeriodCount = 1)
        public String leaky() {
            return "ok";
        }

        @GetMapping("/fixed")
        @CloudLimitAnnottion(type = CloudLimitTypeEnum.FIXED_WINDOW, limitPeriodCount = 3)
        public String fixed() {
            return "ok";
        }

        @GetMapping("/slide")
        @CloudLimitAnnottion(type = CloudLimitTypeEnum.SLIDE_WINDOW, limitPeriodCount = 3)
        public String slide() {
            return "ok";
        }

        /**
         * This handler is declared inside the controller, so it only covers exceptions raised by
         * this controller's endpoints.
         */
        @ExceptionHandler(CloudLimitException.class)
        public ResponseEntity<String> limited(CloudLimitException e) {
            return ResponseEntity.status(HttpStatus.TOO_MANY_REQUESTS).body(e.getMessage());
        }
    }
}
