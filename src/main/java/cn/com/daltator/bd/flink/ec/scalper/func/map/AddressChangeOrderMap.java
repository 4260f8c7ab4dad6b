/*
 * Flattens a WideOrder into a JSON string for address-change output. It copies the order, product,
 * address, receiver, payment and date fields into a map under camelCase keys. It then adds a
 * changeBeforeFlag taken from the sign of the order count and a createTime stamp, and serializes
 * the map with fastjson. It keeps no state, so each record is mapped on its own.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.flink.api.common.functions.MapFunction;

/**
 * 地址变更订单信息
 **/
public class AddressChangeOrderMap implements MapFunction<WideOrder, String> {

    @Override
    public String map(WideOrder wideOrder) throws Exception {
        Map<String, Object> map = Maps.newHashMap();
        map.put("orderCode", wideOrder.getOrderCode());
        map.put("shopCode", wideOrder.getShopCode());
        map.put("breedNum", wideOrder.getBreedNum());
        map.put("proTotalNum", wideOrder.getProTotalNum());
        map.put("buyerNick", wideOrder.getBuyerNick());
        map.put("province", wideOrder.getProvince());
        map.put("city", wideOrder.getCity());
        map.put("district", wideOrder.getDistrict());
        map.put("address", wideOrder.getAddress());
        map.put("receiverName", wideOrder.getReceiverName());
        map.put("receiverMobile", wideOrder.getReceiverMobile());
        map.put("orderPayment", wideOrder.getOrderPayment());
        map.put("proCodes", wideOrder.getProCodes());
        map.put("payTime", wideOrder.getPayTime());
        map.put("lastUpdateTime", wideOrder.getLastUpdateTime());
        map.put("addressCode", wideOrder.getAddressCode());
        map.put("dataDate", wideOrder.getDataDate());
        int orderCount = wideOrder.getOrderCount();
        // The flag starts as CHANGE_BEFORE_NO and only a negative order count turns it into
        // CHANGE_BEFORE_YES. A count of -1 gives YES, while 0 or 3 gives NO, so zero counts as
        // after the change.
        int changeBeforeFlag = Constants.CHANGE_BEFORE_NO;
        if(orderCount < 0) {
            changeBeforeFlag = Constants.CHANGE_BEFORE_YES;
        }
        // 1:改前
        // 0:改后
        map.put("changeBeforeFlag", changeBeforeFlag);
        // createTime is the clock time when this operator runs, formatted with
        // Constants.DATE_FORMAT, while payTime, lastUpdateTime and dataDate are copied from the
        // order.
        map.put("createTime", DateUtils.getCurrentDate(Constants.DATE_FORMAT));
        return JSON.toJSONString(map);
    }
}
