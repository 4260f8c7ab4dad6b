/*
 * Copies a WideOrder into an OrderDetail field by field and adds a createTime stamp, with no state
 * and no lookups. It leaves out the operation type, the order count, and the plan and white-goods
 * flags. It keeps a typed object instead of building JSON.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.utils.DateUtils;

import org.apache.flink.api.common.functions.MapFunction;

/**
 * 顾客订单最终处理值
 **/
public class OrderDetailMap implements MapFunction<WideOrder, OrderDetail> {
    @Override
    public OrderDetail map(WideOrder wideOrder) throws Exception {
        // A new instance is created for each record, so no output object is shared between calls.
        OrderDetail detail = new OrderDetail();
        detail.setOrderCode(wideOrder.getOrderCode());
        detail.setShopCode(wideOrder.getShopCode());
        detail.setBreedNum(wideOrder.getBreedNum());
        detail.setProTotalNum(wideOrder.getProTotalNum());
        detail.setBuyerNick(wideOrder.getBuyerNick());
        detail.setProvince(wideOrder.getProvince());
        detail.setCity(wideOrder.getCity());
        detail.setDistrict(wideOrder.getDistrict());
        detail.setAddress(wideOrder.getAddress());
        detail.setReceiverName(wideOrder.getReceiverName());
        detail.setReceiverMobile(wideOrder.getReceiverMobile());
        detail.setOrderPayment(wideOrder.getOrderPayment());
        detail.setProCodes(wideOrder.getProCodes());
        detail.setLastUpdateTime(wideOrder.getLastUpdateTime());
        detail.setPayTime(wideOrder.getPayTime());
        detail.setAddressCode(wideOrder.getAddressCode());
        detail.setDataDate(wideOrder.getDataDate());
        // createTime is the time this operator runs, formatted with Constants.DATE_FORMAT, while
        // dataDate is copied from the wide order as it is.
        detail.setCreateTime(DateUtils.getCurrentDate(Constants.DATE_FORMAT));
        return detail;
    }
}
