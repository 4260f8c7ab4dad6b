/*
 * Snapshot of an order's receiver, four address parts and address code, copied from a WideOrder
 * and later compared with a new Address or code. Both comparisons use StringUtils.equals, so two
 * nulls count as equal and null never matches a non-null value.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

import java.io.Serializable;

/**
 * 订单上一次的收货人、地址及地址编码
 */
@Data
public class OrderAddress implements Serializable {
    private String province;
    private String city;
    private String district;
    private String address; // 详细地址
    private String receiverName;
    private String addressCode;

    /**
     * Copies six values without normalizing them, so blanks and nulls carry over as they are.
     */
    public static OrderAddress create(WideOrder order) {
        OrderAddress orderAddress = new OrderAddress();
        orderAddress.setProvince(order.getProvince());
        orderAddress.setCity(order.getCity());
        orderAddress.setDistrict(order.getDistrict());
        orderAddress.setAddress(order.getAddress());
        orderAddress.setReceiverName(order.getReceiverName());
        orderAddress.setAddressCode(order.getAddressCode());
        return orderAddress;
    }

    /**
     * 省、市、区县、详细地址都相同，不比较收货人
     */
    public boolean equalAddress(Address addr) {
        return StringUtils.equals(province, addr.getProvince())
                && StringUtils.equals(city, addr.getCity())
                && StringUtils.equals(district, addr.getDistrict())
                && StringUtils.equals(address, addr.getAddress());
    }

    /**
     * Null-safe as well: no stored code and a null argument also give true.
     */
    public boolean equalAddressCode(String code) {
        return StringUtils.equals(addressCode, code);
    }
}
