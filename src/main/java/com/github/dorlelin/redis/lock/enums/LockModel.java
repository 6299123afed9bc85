package com.github.dorlelin.redis.lock.enums;

/**
 * Modes selectable per method through Lock.lockModel(); the annotation defaults to AUTO.
 */
public enum  LockModel {


    /**
     *  可重入锁（Reentrant Lock）
     */
    REENTRANT,
    /**
     * 公平锁（Fair Lock）
     */
    FAIR,
    /**
     * MultiLock 可重入锁 同时加锁多个资源
     */
    MULTIPLE,
    /**
     * RedLock 大部分节点加锁成功 才算成功
     */
    RED_LOCK,
    /**
     * 读锁 共享锁
     */
    READ,
    /**
     * 写锁 排他锁
     */
    WRITE,
    /**
     * 自动选择锁模式
     */
    AUTO;

}
