/*
 * Null-tolerant close helpers: a pooled Jedis goes back to its pool, and a transaction is closed.
 */
package cn.com.daltator.bd.utils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

/**
 * 归还redis连接，可传入null
 */
public class JedisUtils {

    public static void close(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }

    //未执行的事务会被丢弃
    public static void closeTransaction(Transaction tx) {
        if (null != tx) {
            tx.close();
        }
    }
}
