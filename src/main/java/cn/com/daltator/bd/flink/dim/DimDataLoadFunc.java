/*
 * Reloads dimension tables whenever any element arrives: each registered loader reads through the
 * JDBC template and writes through the Redis template, both fetched from the shared Spring context
 * when the function opens. The incoming value is not read and nothing is emitted.
 */
package cn.com.daltator.bd.flink.dim;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.util.Collector;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 每收到一条触发数据，按添加顺序加载全部维表
 */
public class DimDataLoadFunc extends ProcessFunction<String, String> {

    /**
     * Loaders are serialized with the function, so only those added before the job is submitted
     * reach the task.
     */
    private List<IDimLoader> loaders = new ArrayList<>();

    private transient JdbcTemplate jdbcTemplate;

    private transient SimpleRedisTemplate redisTemplate;

    public void add(IDimLoader loader) {
        loaders.add(loader);
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        jdbcTemplate = SpringContextHolder.getBean("jdbcTemplate", JdbcTemplate.class);
        redisTemplate = SpringContextHolder.getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
    }

    @Override
    public void processElement(String value, Context context, Collector<String> collector) throws Exception {
        for (IDimLoader loader : loaders) {
            loader.load(jdbcTemplate, redisTemplate);
        }
    }
}
