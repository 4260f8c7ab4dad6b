/*
 * Wraps a Jedis pool for one host and port; hget borrows and returns a connection itself, while
 * getJedis hands one out that the caller must close.
 */
package cn.com.daltator.bd.common.spring.redis;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * redis连接池，用完的连接通过JedisUtils.close归还
 */
public class SimpleRedisTemplate {

    private JedisPool jedisPool;

    public SimpleRedisTemplate(String host, int port) {
        this.jedisPool = new JedisPool(host, port);
    }

    public Jedis getJedis() {
        return jedisPool.getResource();
    }

    public String hget(String key, String field) {
        try (Jedis jedis = getJedis()) {
            return jedis.hget(key, field);
        }
    }
}
