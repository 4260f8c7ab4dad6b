/*
 * Maps an order detail to column names and text values. String fields go in as they are, while
 * breed count, product total and order payment pass through String.valueOf, and the order payment
 * is stored under the column order_pay_amt.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * hbase字段列表生成函数
 */
public class OrderDetailMapGenFunc implements Function<OrderDetail,Map<String,String>>, Serializable {
    @Override
    public Map<String, String> apply(OrderDetail detail) {
        Map<String,String> fieldMap = new HashMap<>();
        // A getter that throws ends the filling here and the columns put so far are returned, so
        // the order of the puts decides which columns are kept.
        try {
            fieldMap.put("shop_code",detail.getShopCode());
            fieldMap.put("breed_num",String.valueOf(detail.getBreedNum()));
            fieldMap.put("pro_total_num",String.valueOf(detail.getProTotalNum()));
            fieldMap.put("buyer_nick",detail.getBuyerNick());
            fieldMap.put("province",detail.getProvince());
            fieldMap.put("city",detail.getCity());
            fieldMap.put("district",detail.getDistrict());
            fieldMap.put("address",detail.getAddress());
            fieldMap.put("receiver_name",detail.getReceiverName());
            fieldMap.put("receiver_mobile",detail.getReceiverMobile());
            fieldMap.put("order_pay_amt",String.valueOf(detail.getOrderPayment()));
            fieldMap.put("pro_codes",detail.getProCodes());
            fieldMap.put("pay_time",detail.getPayTime());
            fieldMap.put("last_update_time",detail.getLastUpdateTime());
            fieldMap.put("address_code",detail.getAddressCode());
            fieldMap.put("create_time",detail.getCreateTime());
        }catch (Exception e){ }
        return fieldMap;
    }
}
