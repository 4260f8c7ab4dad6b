/*
 * Decides, per key, which order records to emit for plan statistics. Inserts with a goods plan go
 * to the GOODS_PLAN_ORDER side output. Orders with an order plan are compared against the
 * receiver, address and address code held in keyed value state from the previous record. On first
 * sight the order is emitted once; on a receiver or address change a reversal record with count -1
 * and the old location is emitted, followed by the updated order.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.process;

import cn.com.daltator.bd.flink.creater.state.ValueStateCreater;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.handle.AddressFormatter;
import cn.com.daltator.bd.flink.ec.scalper.pojo.Address;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderAddress;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;

import org.apache.commons.lang.StringUtils;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.KeyedProcessFunction;
import org.apache.flink.util.Collector;

/**
 * 说明：计划订单 或 普通订单，判断地址是否变化、收货人是否变化，写数据
 * <p>
 * 1）计划信息变化，
 * 2）地址或收货人信息变化，orderCount=-1、addressChange=1
 */
public class KeyedOrderProcess extends KeyedProcessFunction<String, WideOrder,WideOrder> {
    /**
     * Last stored receiver, location and address code for the current key; null until the key's
     * first order-plan order is handled, or once the state lapses.
     */
    private ValueState<OrderAddress> valueState;

    @Override
    public void open(Configuration conf) throws Exception {
        super.open(conf);
        //保存订单上一次的地址信息，有效期1天
        valueState = ValueStateCreater.create("orderAddrStateDesc", Time.days(1L),OrderAddress.class,getRuntimeContext());
    }

    @Override
    public void processElement(WideOrder order, Context context, Collector<WideOrder> collector) throws Exception {
        // The two checks are independent, so an order with both a goods plan and an order plan
        // goes through both paths.
        if(order.existGoodsPlan()){//商品计划有数据，就写入数据
            handleOrderWithGoodsPlan(order, context, collector);
        }
        if(order.existOrderPlan()){//订单计划有数据，就写入数据
            handleOrderWithOrderPlan(order, context, collector);
        }
    }


    //有商品计划 ----- 新增订单输出到商品计划侧输出流
    private void handleOrderWithGoodsPlan(WideOrder order,Context context,Collector<WideOrder> collector) throws Exception {
        // Only inserts reach the goods-plan side output; this path neither reads nor updates the
        // address state.
        if(order.isInsert()){
            context.output(Constants.GOODS_PLAN_ORDER,order);
        }
    }

    //有订单计划 ----- 如果收货人、地址发生变化，先写修改前的数据，再写修改后的数据
    private void handleOrderWithOrderPlan(WideOrder order,Context context,Collector<WideOrder> collector) throws Exception {
        Address addrInfo = order.createAddress();//从当前订单中取地址
        OrderAddress lastAddr = valueState.value();
        String addressCode = null;//订单地址格式化
        // First order for this key: format the address, emit the order unchanged apart from its
        // code, and store it, with no reversal record.
        if( null == lastAddr){//首次出现
            addressCode = AddressFormatter.getFormatter().format(addrInfo);
            order.setAddressCode(addressCode);
            collector.collect(order);//直接写数据
            valueState.update(OrderAddress.create(order));
        }else{
            // StringUtils.equals is null-safe, so two missing receiver names count as unchanged.
            boolean receiverNotChanged = StringUtils.equals(order.getReceiverName(),lastAddr.getReceiverName());
            boolean addressNotChanged = lastAddr.equalAddress(addrInfo);//地址未变化
            if(receiverNotChanged && addressNotChanged){//无变化，不用写任何东西
                return;
            }
            // Reformat only when the address itself changed; a receiver-only change reuses the
            // stored code.
            if(!addressNotChanged){
                addressCode = AddressFormatter.getFormatter().format(addrInfo);
                order.setAddressCode(addressCode);
            } else//地址未发生变化，沿用上次的addressCode
                order.setAddressCode(lastAddr.getAddressCode());
            boolean addressCodeNotChanged = lastAddr.equalAddressCode(order.getAddressCode());//key未发生变化
            //地址发生变化 或者 收货人发生变化
            order.setAddressChange(Constants.ADDRESS_CHANGE_YES);
            //先写更新前的数据，订单数为-1
            WideOrder lastOrder = order.clone();
            // The reversal record starts from a clone made after addressChange is set, then takes
            // the stored location, receiver and code and a count of -1.
            lastOrder.setProvince(lastAddr.getProvince());
            lastOrder.setCity(lastAddr.getCity());
            lastOrder.setDistrict(lastAddr.getDistrict());
            lastOrder.setAddress(lastAddr.getAddress());
            lastOrder.setReceiverName(lastAddr.getReceiverName());
            lastOrder.setOrderCount(-1);
            lastOrder.setAddressCode(lastAddr.getAddressCode());
            //addressCode发生变化，标记删除修改前的数据
            if(!addressCodeNotChanged ){
                lastOrder.setDeleteFlag(Constants.DELETE_YES);
            }
            // State is updated before emitting, so the next order for this key is compared with
            // the new values.
            valueState.update(OrderAddress.create(order));//更新地址状态
            //先写修改前的数据
            collector.collect(lastOrder);
            //再写更新后的数据
            collector.collect(order);
        }
    }

}
