/*
 * Turns each AreaOrderQuery into an AreaOrderCount and decides whether this count should be
 * reported as a threshold hit. open() creates the plan lookup, fetches the Redis template from the
 * Spring context and creates three Boolean value states with a one-day time setting. map() reads
 * the shop's order-plan thresholds from Redis on every record and checks level 2, then 1, then 0.
 * It marks the output valid only the first time a level is reached. Because it uses ValueState,
 * the stream must be keyed, and the three flags are held separately for each key.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.creater.state.ValueStateCreater;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.PlanType;
import cn.com.daltator.bd.flink.ec.scalper.common.ThresholdLevel;
import cn.com.daltator.bd.flink.ec.scalper.dim.ScaplingPlan;
import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderCount;
import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderQuery;
import cn.com.daltator.bd.flink.ec.scalper.pojo.PlanThreshold;
import cn.com.daltator.bd.utils.DateUtils;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;

/**
 * 地址订单计数更新
 **/
public class AreaOrderCountMap extends RichMapFunction<AreaOrderQuery, AreaOrderCount> {

    /**
     * The transient helpers are rebuilt in open() on every task instead of being serialized with
     * the function.
     */
    private transient ScaplingPlan plan;

    private transient SimpleRedisTemplate redisTemplate;

    /**
     * Per-key flag telling whether level 0 has already fired; it reads as null until it is first
     * set.
     */
    private ValueState<Boolean> threshold0State;

    private ValueState<Boolean> threshold1State;

    private ValueState<Boolean> threshold2State;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        plan = new ScaplingPlan();
        redisTemplate = SpringContextHolder.getBean("simpleRedisTemplate",SimpleRedisTemplate.class);
        // Each level gets its own descriptor name, so the three flags are stored separately, and
        // all three share the same one-day time argument.
        threshold0State = ValueStateCreater.create("threshold0StateDesc", Time.days(1),Boolean.class,getRuntimeContext());
        threshold1State = ValueStateCreater.create("threshold1StateDesc", Time.days(1),Boolean.class,getRuntimeContext());
        threshold2State = ValueStateCreater.create("threshold2StateDesc", Time.days(1),Boolean.class,getRuntimeContext());
    }

    @Override
    public AreaOrderCount map(AreaOrderQuery query) throws Exception {
        AreaOrderCount areaOrderCount = new AreaOrderCount();
        areaOrderCount.setShopCode(query.getShopCode());
        areaOrderCount.setAddressCode(query.getAddressCode());
        areaOrderCount.setDataDate(query.getDataDate());
        areaOrderCount.setOrderCount(query.getOrderCount());
        areaOrderCount.setCreateTime(DateUtils.getCurrentDate(Constants.DATE_FORMAT));

        // Thresholds are read for every record, so a plan changed in Redis applies from the next
        // record on.
        PlanThreshold threshold = queryThreshold(query);
        long orderCount = query.getOrderCount();
        //数据默认标记为无效
        areaOrderCount.setValid(false);
        //如果阈值范围为空则不再进行下面处理
        if(null != threshold) {
            //当前订单数量 >= 2级阈值 且尚未触发过2级阈值时 标记为有效
            if(orderCount >= threshold.getThreshold2()) {
                // The levels are tried from highest to lowest, and only the first matching branch
                // runs. With thresholds 10/20/30 and a count of 25, only the level-1 branch is
                // checked. If level 1 has already fired, the output stays invalid even when level
                // 0 never fired.
                Boolean value = threshold2State.value();
                // A null value means the flag was never set for this key, and it is handled the
                // same as false.
                if(null == value || !value) {
                    areaOrderCount.setValid(true);
                    areaOrderCount.setThresholdLevel(ThresholdLevel.MAX.getValue());
                    // Setting the flag stops later records for the same key from reporting this
                    // level again while the state holds.
                    threshold2State.update(true);
                }
            //当前订单数量 >= 1级阈值 且尚未触发过1级阈值时 标记为有效
            } else if(orderCount >= threshold.getThreshold1()) {
                Boolean value = threshold1State.value();
                if(null == value || !value) {
                    areaOrderCount.setValid(true);
                    areaOrderCount.setThresholdLevel(ThresholdLevel.MID.getValue());
                    threshold1State.update(true);
                }
            //当前订单数量 >= 0级阈值 且尚未触发过0级阈值时 标记为有效
            } else if(orderCount >= threshold.getThreshold0()) {
                Boolean value = threshold0State.value();
                if(null == value || !value) {
                    areaOrderCount.setValid(true);
                    areaOrderCount.setThresholdLevel(ThresholdLevel.MIN.getValue());
                    threshold0State.update(true);
                }
            }
        }
        // Every input produces an output, so later operators must filter on the valid flag.
        return areaOrderCount;
    }

    //实时查询阈值
    private PlanThreshold queryThreshold(AreaOrderQuery query) throws Exception {
        // Only the shop code and the ORDER plan type are passed, with no pay time as WideOrderMap
        // uses. A null result means no plan, and map() then leaves the record invalid.
        return plan.query(redisTemplate, query.getShopCode(), PlanType.ORDER.getValue());
    }
}
