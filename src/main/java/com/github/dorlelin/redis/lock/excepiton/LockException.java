/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.github.dorlelin.redis.lock.excepiton;

public class LockException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LockException(String message) {
        super(message);
    }
}
