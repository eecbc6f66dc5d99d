/*
 * Unchecked exception that carries the rate-limit rejection message, so callers need not declare
 * it.
 */
package com.jalmetia.exception;

/**
 * 限流异常
 *
 */
public class CloudLimitException extends RuntimeException {
    public CloudLimitException(String message) {
        super(message);
    }
}
