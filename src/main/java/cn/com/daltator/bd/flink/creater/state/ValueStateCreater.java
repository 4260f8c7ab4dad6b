/*
 * Creates keyed value state that expires ttl after its last creation or write under Flink's
 * default TTL settings and never hands back an expired value; call it from open() or later.
 */
package cn.com.daltator.bd.flink.creater.state;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.state.StateTtlConfig;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.api.common.time.Time;

/**
 * 创建带有效期的ValueState
 */
public class ValueStateCreater {

    public static <T> ValueState<T> create(String name, Time ttl, Class<T> clazz, RuntimeContext context) {
        ValueStateDescriptor<T> descriptor = new ValueStateDescriptor<>(name, clazz);
        descriptor.enableTimeToLive(StateTtlConfig.newBuilder(ttl).build());
        return context.getState(descriptor);
    }
}
