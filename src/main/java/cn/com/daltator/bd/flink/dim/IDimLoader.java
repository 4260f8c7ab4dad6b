/*
 * Contract for one dimension loader, Serializable so a DimDataLoadFunc can carry it to each
 * parallel task.
 */
package cn.com.daltator.bd.flink.dim;

import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;

import java.io.Serializable;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 维表加载：从数据库读取维表写入redis
 */
public interface IDimLoader extends Serializable {

    void load(JdbcTemplate jdbcTemplate, SimpleRedisTemplate redisTemplate);

}
