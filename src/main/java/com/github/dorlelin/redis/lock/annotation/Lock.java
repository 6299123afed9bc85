package com.github.dorlelin.redis.lock.annotation;

import com.github.dorlelin.redis.lock.enums.LockModel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 基于Redis的分布式锁。
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Lock {

    /**
     * 锁模式
     */
    LockModel lockModel() default LockModel.AUTO;

    /**
     * 缓存的key
     */
    String[] keys();

    /**
     * key前缀
     */
    String keyConstant() default "";

    /**
     * 缓存释放时间,默认0
     */
    long lockTime() default 0;

    /**
     * 获取锁等待时间,默认0
     */
    long waitTime() default 0;
}
