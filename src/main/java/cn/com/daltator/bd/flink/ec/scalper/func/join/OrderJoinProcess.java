/*
 * Joins orders with their order status for each key. Orders that arrive before any status are
 * buffered in a list state. A status is stored in a value state and releases every buffered order,
 * and each order and status pair is merged into one OrderJoin. Both states are keyed, so only
 * records that share the key of the connected streams are paired.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.join;

import cn.com.daltator.bd.flink.creater.state.ListStateCreater;
import cn.com.daltator.bd.flink.creater.state.ValueStateCreater;
import cn.com.daltator.bd.flink.ec.scalper.pojo.Order;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderJoin;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderStatus;

import java.util.Iterator;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.time.Time;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.co.CoProcessFunction;
import org.apache.flink.util.Collector;

public class OrderJoinProcess extends CoProcessFunction<Order, OrderStatus, OrderJoin> {

    /**
     * Orders seen while no status is stored for the key; the list is emptied once a status
     * releases them.
     */
    private ListState<Order> ordersState;
    /**
     * Latest status for the key. Each new status replaces it, and later orders join with it at
     * once.
     */
    private ValueState<OrderStatus> statusState;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        // 订单
        ordersState = ListStateCreater.create("ordersStateDesc", Time.hours(1), Order.class, getRuntimeContext());
        // 订单状态
        statusState = ValueStateCreater.create("orderStatusStateDesc", Time.hours(2), OrderStatus.class, getRuntimeContext());

    }

    /**
     * 来了一条订单数据
     * 1、没来订单状态 -> 存储订单ListState
     * 2、已经来了订单状态 -> 直接数据构造，输出
     * @param order
     * @param context
     * @param collector
     * @throws Exception
     */
    @Override
    public void processElement1(Order order, Context context, Collector<OrderJoin> collector) throws Exception {

        // With a stored status, the order is joined and emitted at once; without one, it waits in
        // ordersState for processElement2.
        OrderStatus status = statusState.value();
        if(null == status){
            ordersState.add(order);
            return;
        }
        collector.collect(createOrderJoin(order,status));
    }

    /**
     * 来了一条订单状态
     * 1、保存订单状态
     * 2、存在订单，全部输出
     * @param status
     * @param context
     * @param collector
     * @throws Exception
     */
    @Override
    public void processElement2(OrderStatus status, Context context, Collector<OrderJoin> collector) throws Exception {

        // The status is stored before the buffer is read, so orders arriving after this point no
        // longer wait. For example, two buffered orders followed by a status give two OrderJoin
        // records and an empty buffer.
        statusState.update(status);
        Iterable<Order> iterable = ordersState.get();

        if(null != iterable){
            Order order = null;
            Iterator<Order> iter = iterable.iterator();
            while (iter.hasNext()) {
                order = iter.next();
                collector.collect(createOrderJoin(order, status));
            }
            // The buffer is cleared only when at least one order was read, because order stays
            // null when the list yields nothing.
            if(null != order)ordersState.clear();
        }
    }

    /**
     * 数据组装
     * @param order
     * @param status
     * @return
     */
    private OrderJoin createOrderJoin(Order order, OrderStatus status) {
        // Order fields are copied first; then order type, handle type and pay time come from the
        // status. The oper type is taken from the order, not the status.
        OrderJoin orderJoin = new OrderJoin();
        orderJoin.setOperType(order.getOperType());
        orderJoin.setOrderCode(order.getOrderCode());
        orderJoin.setShopCode(order.getShopCode());
        orderJoin.setBreedNum(order.getBreedNum());
        orderJoin.setProTotalNum(order.getProTotalNum());
        orderJoin.setBuyerNick(order.getBuyerNick());
        orderJoin.setProvince(order.getProvince());
        orderJoin.setCity(order.getCity());
        orderJoin.setDistrict(order.getDistrict());
        orderJoin.setAddress(order.getAddress());
        orderJoin.setReceiverName(order.getReceiverName());
        orderJoin.setReceiverMobile(order.getReceiverMobile());
        orderJoin.setOrderPayment(order.getOrderPayment());
        orderJoin.setProCodes(order.getProCodes());
        orderJoin.setLastUpdateTime(order.getLastUpdateTime());

        orderJoin.setOrderType(status.getOrderType());
        orderJoin.setHandleType(status.getHandleType());
        orderJoin.setPayTime(status.getPayTime());

        return orderJoin;
    }

}
