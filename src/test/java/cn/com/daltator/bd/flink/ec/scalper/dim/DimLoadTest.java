/*
 * Seeds MySQL with plan and product rows for a fresh shop, loads both tables into Redis, then
 * checks which rows were kept and what each lookup returns. The test runs in a fixed order: insert
 * the rows, call load on both classes, then query. Every expectation depends on the day offsets
 * given to time.
 */
package cn.com.daltator.bd.flink.ec.scalper.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.PlanType;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * ScaplingPlan and ScaplingProductBase: MySQL rows into the Redis hashes, and the lookups on them.
 */
class DimLoadTest {

    /**
     * The run's start time goes into the shop and plan codes, so rows from earlier runs in the
     * same tables and hashes don't mix with this run's rows.
     */
    static final String RUN = String.valueOf(System.currentTimeMillis());

    @Test
    void loadKeepsValidRowsAndQueryPicksThePlanCoveringPayTime() throws Exception {
        JdbcTemplate jdbc = SpringContextHolder.getBean("jdbcTemplate", JdbcTemplate.class);
        SimpleRedisTemplate redis = SpringContextHolder.getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
        String shop = "D" + RUN;
        String sql = "insert into ec_oms_scapling_plan (plan_code,shop_code,plan_type,plan_start_date,plan_end_date,"
                + "threshold_0,threshold_1,threshold_2,plan_status,del_flag) values (?,?,?,?,?,?,?,?,?,?)";
        // The columns are code, shop, type, start, end, three thresholds, status and del_flag. The
        // "now" plan runs from day -1 to day 10, and "later" runs from day 11 to day 20.
        jdbc.update(sql, RUN + "now", shop, 1, time(-1), time(10), 2, 3, 5, 1, 0);
        jdbc.update(sql, RUN + "later", shop, 1, time(11), time(20), 7, 8, 9, 1, 0);
        // Each of the next three rows breaks one rule: this one ended yesterday, the next has
        // del_flag 1, and the last has status 0. None of them should reach Redis.
        jdbc.update(sql, RUN + "expired", shop, 1, time(-10), time(-1), 1, 1, 1, 1, 0);
        jdbc.update(sql, RUN + "deleted", shop, 1, time(-1), time(10), 1, 1, 1, 1, 1);
        jdbc.update(sql, RUN + "stopped", shop, 2, time(-1), time(10), 1, 1, 1, 0, 0);
        sql = "insert into ec_oms_scapling_product_base (plan_code,product_code,shop_code,plan_start_date,plan_end_date,"
                + "plan_status,del_flag) values (?,?,?,?,?,?,?)";
        // W1 is active. W2 differs only by del_flag 1.
        jdbc.update(sql, RUN, "W1", shop, time(-1), time(10), 1, 0);
        jdbc.update(sql, RUN, "W2", shop, time(-1), time(10), 1, 1);

        ScaplingPlan plan = new ScaplingPlan();
        ScaplingProductBase productBase = new ScaplingProductBase();
        plan.load(jdbc, redis);
        productBase.load(jdbc, redis);

        // several plans under one key, only the valid ones
        List<String> codes = JSON.parseArray(redis.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, shop + "_1")).stream()
                .map(p -> JSON.parseObject(p.toString()).getString("planCode")).sorted().collect(Collectors.toList());
        // Codes are sorted so the check doesn't depend on the stored order. The "later" plan is
        // cached even though it hasn't started yet.
        assertEquals(List.of(RUN + "later", RUN + "now"), codes);
        // The only type-2 row was stopped, so the shop_2 field is never written.
        assertNull(redis.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, shop + "_2"));

        // the stored dates parse with DATE_FORMAT: the plan whose period holds the pay time wins
        assertEquals(2, plan.query(redis, shop, PlanType.ORDER.getValue()).getThreshold0());
        // Day 12 falls in "later" (days 11 to 20), so threshold_1 is 8.
        assertEquals(8, plan.query(redis, shop, time(12), PlanType.ORDER.getValue()).getThreshold1());
        assertNull(plan.query(redis, shop, time(30), PlanType.ORDER.getValue()));
        assertNull(plan.query(redis, shop, time(0), PlanType.GOODS.getValue()));

        // Day 30 is past W1's end at day 10, and W2 is deleted, so only this lookup is true.
        assertTrue(productBase.queryWhiteGoods(redis, shop, time(0), "W1"));
        assertFalse(productBase.queryWhiteGoods(redis, shop, time(30), "W1"));
        assertFalse(productBase.queryWhiteGoods(redis, shop, time(0), "W2"));
    }

    static String time(int days) {
        // The long literal keeps the product in long: day 30 gives 2,592,000,000 ms, which is
        // beyond the int maximum of 2,147,483,647.
        return new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }
}
