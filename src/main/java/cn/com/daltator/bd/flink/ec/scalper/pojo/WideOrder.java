/*
 * Holds one order flattened with its delivery details, plan flags and whitelist flag as a
 * serializable, cloneable record, with Lombok @Data generating accessors, equals, hashCode and
 * toString. createAddress copies the delivery fields into a separate Address, and the boolean
 * helpers turn the int codes into checks against OperType and Constants.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import lombok.Data;

import java.io.Serializable;

@Data
public class WideOrder implements Serializable,Cloneable {
    /**
     * Compared with OperType INSERT and UPDATE values; any other code makes both isInsert and
     * isUpdate false.
     */
    private int operType;
    private String orderCode;
    private String shopCode;
    private int breedNum;
    private int proTotalNum;
    private String buyerNick;
    private String province;
    private String city;
    private String district;
    private String address; // 详细地址
    private String receiverName;
    private String receiverMobile;
    private float orderPayment;
    private String proCodes;
    private String payTime;
    private String lastUpdateTime;
    private int goodsPlanExist = 0; // 0: 无计划， 1： 有计划
    private int orderPlanExist = 0; // 0： 无计划， 1： 有计划
    private int whiteGoodsFlag; // 0：非白名单商品 1：白名单商品
    private int goodsThreshold0;
    private long dataDate;
    private int orderCount = 1;
    private String addressCode = "";
    private int addressChange = 0; // 0: 没变更，1：变更
    private int deleteFlag = 0; // 0: 未删除 1:已删除

    /**
     * Sets only order code, province, city, district, detailed address and receiver name; receiver
     * mobile is not carried over.
     */
    public Address createAddress() {
        Address address = new Address();
        address.setOrderCode(this.orderCode);
        address.setProvince(this.province);
        address.setCity(this.city);
        address.setDistrict(this.district);
        address.setAddress(this.address);
        address.setReceiverName(this.receiverName);
        return address;
    }

    @Override
    public WideOrder clone() throws CloneNotSupportedException {
        return (WideOrder) super.clone();
    }

    public boolean isInsert() {
        return OperType.INSERT.getValue() == this.operType;
    }

    public boolean isUpdate() {
        return OperType.UPDATE.getValue() == this.operType;
    }

    public boolean existOrderPlan() {
        return orderPlanExist == Constants.ORDER_PLAN_EXIST_YES;
    }

    public boolean existGoodsPlan() {
        return goodsPlanExist == Constants.GOODS_PLAN_EXIST_YES;
    }
}
