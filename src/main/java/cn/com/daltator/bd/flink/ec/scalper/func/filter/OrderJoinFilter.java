/*
 * Keeps a joined order only when it passes three checks in turn: normalOrder, originOrder and
 * orderOfToday. The first check that fails drops the record.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.filter;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderJoin;

import org.apache.flink.api.common.functions.FilterFunction;

public class OrderJoinFilter implements FilterFunction<OrderJoin> {

    @Override
    public boolean filter(OrderJoin orderJoin) throws Exception {
        //过滤掉自提点、用户提货卡订单
        if(!orderJoin.normalOrder())return false;
        //只保留微、自、接单
        if(!orderJoin.originOrder())return false;
        //只保留当天的
        if(!orderJoin.orderOfToday())return false;

        return true;
    }
}
