/*
 * Runs a method annotated with Lock only while it holds Redisson locks named from the annotation's
 * SpEL key expressions, which are evaluated against the call's arguments. Each key becomes one
 * lock of the chosen model, and the locks are then used alone or combined into a red lock or multi
 * lock. Wait and lease times come from the annotation when positive and from LockProperties
 * otherwise.
 */
package com.github.dorlelin.redis.lock.aop;

import com.github.dorlelin.redis.lock.annotation.Lock;
import com.github.dorlelin.redis.lock.excepiton.LockException;
import com.github.dorlelin.redis.lock.properties.LockProperties;
import lombok.RequiredArgsConstructor;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.redisson.RedissonMultiLock;
import org.redisson.RedissonRedLock;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.spel.standard.SpelExpressionParser;

import java.util.concurrent.TimeUnit;

import static com.github.dorlelin.redis.lock.enums.LockModel.*;

/**
 * 持有 {@link Lock} 所指的锁时执行方法。
 */
@Aspect
@RequiredArgsConstructor
public class LockAop {

    private final SpelExpressionParser parser = new SpelExpressionParser();

    private final LockProperties lockProperties;

    private final RedissonClient redissonClient;

    @Around("@annotation(lock)")
    public Object around(ProceedingJoinPoint point, Lock lock) throws Throwable {
        // The null root object means key expressions reach only the arguments, by parameter name,
        // such as #id.
        var context = new MethodBasedEvaluationContext(null, ((MethodSignature) point.getSignature()).getMethod(),
                point.getArgs(), new DefaultParameterNameDiscoverer());
        String[] names = new String[lock.keys().length];
        RLock[] locks = new RLock[names.length];
        // An explicit model wins; AUTO becomes MULTIPLE for two or more keys, else REENTRANT, and
        // both end up in the default branch below.
        var model = lock.lockModel() != AUTO ? lock.lockModel() : names.length > 1 ? MULTIPLE : REENTRANT;
        for (int i = 0; i < names.length; i++) {
            // With keyConstant "t:" and #a evaluating to "1", the name is "t:1"; a null result is
            // concatenated as "null".
            names[i] = lock.keyConstant() + parser.parseExpression(lock.keys()[i]).getValue(context);
            locks[i] = switch (model) {
                case FAIR -> redissonClient.getFairLock(names[i]);
                case READ -> redissonClient.getReadWriteLock(names[i]).readLock();
                case WRITE -> redissonClient.getReadWriteLock(names[i]).writeLock();
                default -> redissonClient.getLock(names[i]);
            };
        }
        // RED_LOCK wraps even a single lock, while FAIR, READ or WRITE locks for several keys go
        // into a multi lock.
        RLock rLock = model == RED_LOCK ? new RedissonRedLock(locks)
                : locks.length == 1 ? locks[0] : new RedissonMultiLock(locks);
        // Both times are in milliseconds.
        if (!rLock.tryLock(lock.waitTime() > 0 ? lock.waitTime() : lockProperties.getWaitTime(),
                lock.lockTime() > 0 ? lock.lockTime() : lockProperties.getLockTime(), TimeUnit.MILLISECONDS)) {
            throw new LockException("获取锁超时: " + String.join(", ", names));
        }
        // Reached only after tryLock succeeds, so the finally block releases only a lock this call
        // holds.
        try {
            return point.proceed();
        } finally {
            rLock.unlock();
        }
    }
}
