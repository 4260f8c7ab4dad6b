/*
 * Parses a JSON line into an OrderStatus with the order code, order type, return/exchange handle
 * type and pay time. It keeps no state.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderStatus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.flink.api.common.functions.MapFunction;

public class OrderStatusMap implements MapFunction<String, OrderStatus> {

    @Override
    public OrderStatus map(String line) throws Exception {

        // String 转JSONObject
        JSONObject jsonObj = JSON.parseObject(line);

        // 最终的Bean
        OrderStatus bean = new OrderStatus();

        // 1.订单编号
        String orderCode = jsonObj.getString("order_code");
        // 2.订单类型
        int orderType = NumberUtils.toInt(jsonObj.getString("order_type"));
        // 2.1、退换货类型
        int handleType = NumberUtils.toInt(jsonObj.getString("handle_type"));
        // 3.付款时间
        String payTime = jsonObj.getString("pay_time");

        // order_type and handle_type pass through NumberUtils.toInt, so missing or non-numeric
        // values become 0 instead of failing. payTime stays the raw string, or null if the key is
        // absent.
        bean.setOrderCode(orderCode);
        bean.setOrderType(orderType);
        bean.setHandleType(handleType);
        bean.setPayTime(payTime);

        return bean;
    }
}
