/*
 * Holds an order's type, return-or-exchange type and pay time together with its order code.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import java.io.Serializable;

/**
 * 订单状态
 */
@Data
public class OrderStatus implements Serializable {
    private String orderCode;//订单编号
    private int orderType;//订单类型
    private int handleType;//退换货类型
    private String payTime;//付款时间
}
