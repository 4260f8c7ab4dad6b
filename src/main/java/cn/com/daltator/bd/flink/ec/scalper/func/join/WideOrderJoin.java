/*
 * Fills masked receiver data on wide orders from decrypted records of the same key. An order whose
 * receiver mobile is null or holds no asterisk passes straight through. A masked order takes the
 * stored decrypted mobile, address and name, or waits in state until processElement2 brings a
 * decrypted record. Each side stores its record only when the other side has nothing stored.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.join;

import cn.com.daltator.bd.flink.creater.state.ValueStateCreater;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDecryptData;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;

import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.co.CoProcessFunction;
import org.apache.flink.util.Collector;

/**
 * 解密后数据解密
 */
public class WideOrderJoin extends CoProcessFunction<WideOrder, OrderDecryptData, WideOrder> {

    /**
     * Holds one masked order waiting for decryption; a second masked order that arrives before the
     * decrypted record replaces it.
     */
    private ValueState<WideOrder> wideOrderValueState;

    /**
     * Decrypted record for the key. processElement1 reads it without clearing it, so later masked
     * orders reuse it.
     */
    private ValueState<OrderDecryptData> orderDecryptDataValueState;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);

        wideOrderValueState = ValueStateCreater.create("wideOrderStateDesc", Time.hours(2),  WideOrder.class, getRuntimeContext());

        orderDecryptDataValueState = ValueStateCreater.create("orderDecryptDataStateDesc", Time.hours(2), OrderDecryptData.class, getRuntimeContext());
    }

    @Override
    public void processElement1(WideOrder wideOrder, Context context, Collector<WideOrder> collector) throws Exception {

        // A mobile containing an asterisk counts as masked. Such an order is completed from the
        // stored decrypted data if there is any; otherwise it becomes the waiting order.
        OrderDecryptData orderDecryptData = orderDecryptDataValueState.value();
        if (wideOrder.getReceiverMobile() != null && !wideOrder.getReceiverMobile().contains("*")) {
            collector.collect(wideOrder);
        } else if (wideOrder.getReceiverMobile() == null) {
            collector.collect(wideOrder);
        } else {
            if (orderDecryptData == null) {
                wideOrderValueState.update(wideOrder);
            } else {
                wideOrder.setReceiverMobile(orderDecryptData.getReceiverMobileDecrypted());
                wideOrder.setAddress(orderDecryptData.getAddressDecrypted());
                wideOrder.setReceiverName(orderDecryptData.getReceiverNameDecrypted());
                collector.collect(wideOrder);
            }
        }
    }

    @Override
    public void processElement2(OrderDecryptData orderDecryptData, Context context, Collector<WideOrder> collector) throws Exception {

        // Decrypted data is stored only when no order is waiting. If an order is waiting, it is
        // completed, emitted and no longer waits.
        WideOrder wideOrder = wideOrderValueState.value();
        if (wideOrder == null) {
            orderDecryptDataValueState.update(orderDecryptData);
        } else {
            // A waiting order is stored only when its mobile holds an asterisk, so this test
            // passes for it. The waiting state is cleared in either case.
            if (wideOrder.getReceiverMobile().contains("*")) {
                wideOrder.setAddress(orderDecryptData.getAddressDecrypted());
                wideOrder.setReceiverName(orderDecryptData.getReceiverNameDecrypted());
                wideOrder.setReceiverMobile(orderDecryptData.getReceiverMobileDecrypted());
                collector.collect(wideOrder);
            }
            wideOrderValueState.clear();
        }
    }
}
