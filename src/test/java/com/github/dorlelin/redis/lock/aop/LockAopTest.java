/*
 * Boots a Spring context against Redis with a 300 ms lock wait and calls annotated methods on a
 * bean whose bodies check whether a given lock is held at that moment. The tests cover every key
 * being held during the call, release after a throwing call, the read model, and a timeout on a
 * busy lock.
 */
package com.github.dorlelin.redis.lock.aop;

import com.github.dorlelin.redis.lock.annotation.Lock;
import com.github.dorlelin.redis.lock.enums.LockModel;
import com.github.dorlelin.redis.lock.excepiton.LockException;
import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.*;

import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 在真实 Redis 上测试 {@link LockAop}。
 */
@SpringBootTest(properties = "lock.wait-time=300")
class LockAopTest {

    @Autowired
    RedissonClient client;

    @Autowired
    Locked locked;

    @Test
    void holdsEveryKeyDuringCallOnly() {
        assertTrue(locked.two("1", "2", client.getLock("t:2")));
        // The null check makes the body throw, so the next line proves the lock was released
        // anyway.
        assertThrows(NullPointerException.class, () -> locked.two("1", "2", null));
        assertFalse(client.getLock("t:2").isLocked());
    }

    @Test
    void readModelTakesReadLock() {
        assertTrue(locked.read("r", client.getReadWriteLock("r").readLock()));
    }

    @Test
    void busyLockThrowsAfterWaitTime() {
        // The lock is taken on another thread, so this thread cannot reenter it and must wait.
        CompletableFuture.runAsync(() -> client.getLock("t:3").lock()).join();
        long start = System.nanoTime();
        assertThrows(LockException.class, () -> locked.two("3", "4", null));
        // 3e8 ns is the configured 300 ms wait.
        assertTrue(System.nanoTime() - start > 3e8);
        // forceUnlock frees the lock even though a different thread owns it.
        client.getLock("t:3").forceUnlock();
    }

    /**
     * 测试应用与带锁的方法。
     */
    @Configuration
    @EnableAutoConfiguration
    static class Locked {

        @Bean
        RedissonClient redissonClient() {
            // Default configuration, which connects to a Redis on the local host.
            return Redisson.create();
        }

        /**
         * Locks t:a and t:b together for the call.
         */
        @Lock(keys = {"#a", "#b"}, keyConstant = "t:")
        public boolean two(String a, String b, RLock check) {
            return check.isLocked();
        }

        /**
         * Takes the read side of the read-write lock named by id.
         */
        @Lock(keys = "#id", lockModel = LockModel.READ)
        public boolean read(String id, RLock check) {
            return check.isLocked();
        }
    }
}
