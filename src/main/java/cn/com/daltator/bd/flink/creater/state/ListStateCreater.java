/*
 * Creates keyed list state whose contents expire ttl after their last creation or write under
 * Flink's default TTL settings, and expired entries are never returned; call it from open() or
 * later.
 */
package cn.com.daltator.bd.flink.creater.state;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.StateTtlConfig;
import org.apache.flink.api.common.time.Time;

/**
 * 创建带有效期的ListState
 */
public class ListStateCreater {

    public static <T> ListState<T> create(String name, Time ttl, Class<T> clazz, RuntimeContext context) {
        ListStateDescriptor<T> descriptor = new ListStateDescriptor<>(name, clazz);
        descriptor.enableTimeToLive(StateTtlConfig.newBuilder(ttl).build());
        return context.getListState(descriptor);
    }
}
