/*
 * Holds an order code, a receiver name and four address parts; OrderAddress.equalAddress compares
 * only the address parts.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import java.io.Serializable;

/**
 * 订单地址，用于地址标准化
 */
@Data
public class Address implements Serializable {
    private String orderCode;
    private String province;
    private String city;
    private String district;
    private String address; // 详细地址
    private String receiverName;
}
