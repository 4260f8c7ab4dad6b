/*
 * Keeps in the stream only the area order count records whose isValid check returns true, and
 * drops every other record.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.filter;

import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderCount;

import org.apache.flink.api.common.functions.FilterFunction;

/**
 * 订单统计过滤函数
 */
public class AreaOrderCountFilter implements FilterFunction<AreaOrderCount> {

    @Override
    public boolean filter(AreaOrderCount areaOrderCount) throws Exception {
        return areaOrderCount.isValid();
    }
}
