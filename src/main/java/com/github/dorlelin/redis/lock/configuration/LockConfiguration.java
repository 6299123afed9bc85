/*
 * Registers a LockAop bean built from the bound lock properties and the RedissonClient, but only
 * when a RedissonClient bean exists. Both dependencies arrive through the constructor.
 */
package com.github.dorlelin.redis.lock.configuration;

import com.github.dorlelin.redis.lock.aop.LockAop;
import com.github.dorlelin.redis.lock.properties.LockProperties;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBean(RedissonClient.class)
@EnableConfigurationProperties(LockProperties.class)
public class LockConfiguration {

    private final LockProperties lockProperties;

    private final RedissonClient redissonClient;

    @Bean
    @ConditionalOnMissingBean(LockAop.class)
    public LockAop lockAop() {
        // The aspect gets the bound properties, whose defaults are 30000 and 10000 unless set
        // under the "lock" prefix.
        return new LockAop(lockProperties, redissonClient);
    }

    public LockConfiguration(LockProperties lockProperties, RedissonClient redissonClient) {
        this.lockProperties = lockProperties;
        this.redissonClient = redissonClient;
    }
}
