/*
 * Routes each WideOrder to one of two side outputs and never emits to the main collector:
 * not-deleted orders with a positive count go to IS_INSERT, deleted orders go to IS_DELETE.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.process;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;

import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.util.Collector;
import org.apache.flink.util.OutputTag;

/**
 * 说明：按订单数及DeleteFlag分流，普通订单输出到IS_INSERT，DeleteFlag=1的数据输出到IS_DELETE
 */
public class AreaInsertOrDeleteProcess extends ProcessFunction<WideOrder,WideOrder> {
    /**
     * The trailing {} makes an anonymous subclass so Flink can keep the WideOrder type at runtime;
     * tag ids must stay unique in the job.
     */
    public static final OutputTag<WideOrder> IS_INSERT = new OutputTag<WideOrder>("is_insert") {};
    public static final OutputTag<WideOrder> IS_DELETE = new OutputTag<WideOrder>("is_delete") {};

    @Override
    public void processElement(WideOrder wideOrder, Context context, Collector<WideOrder> collector) throws Exception {
        // A deleted order is routed by its flag alone; an order matching neither test, such as a
        // not-deleted one with count 0 or -1, is dropped.
        if(wideOrder.getOrderCount()>0 && wideOrder.getDeleteFlag()==Constants.DELETE_NO)//普通订单
            context.output(IS_INSERT,wideOrder);
        else if(wideOrder.getDeleteFlag()==Constants.DELETE_YES)
            context.output(IS_DELETE,wideOrder);
    }
}
