/*
 * Flat record of one order plus pay time, address code, data date and create time; Lombok's @Data
 * generates its accessors, equals and hashCode, and Serializable lets Flink ship it between tasks.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import java.io.Serializable;

/**
 * 写入kafka、hbase的订单详情
 */
@Data
public class OrderDetail implements Serializable {
    private String orderCode;
    private String shopCode;
    private int breedNum;
    private int proTotalNum;
    private String buyerNick;
    private String province;
    private String city;
    private String district;
    private String address;
    private String receiverName;
    private String receiverMobile;
    private float orderPayment;
    private String proCodes;
    private String lastUpdateTime;
    private String payTime;
    private String addressCode;
    private long dataDate;
    private String createTime;
}
