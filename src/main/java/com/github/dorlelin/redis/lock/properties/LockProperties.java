package com.github.dorlelin.redis.lock.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>分布式锁的配置。</p>
 **/
@ConfigurationProperties(
    prefix = "lock"
)
@Data
public class LockProperties {
    /**
     * 缓存释放时间
     */
    private Long lockTime = 30000L;

    /**
     * 获取锁等待时间
     */
    private Long waitTime = 10000L;

}
