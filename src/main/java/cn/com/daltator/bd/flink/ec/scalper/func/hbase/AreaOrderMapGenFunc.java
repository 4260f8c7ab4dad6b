/*
 * Builds the column map for an area order entry, holding only the order code and the create time
 * of an order detail.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class AreaOrderMapGenFunc implements Function<OrderDetail, Map<String,String>>, Serializable {

    @Override
    public Map<String, String> apply(OrderDetail detail) {
        Map<String,String> fieldMap = new HashMap<>();
        // If either getter throws, the map built so far is returned.
        try {
            fieldMap.put("order_code",detail.getOrderCode());
            fieldMap.put("create_time",detail.getCreateTime());
        }catch (Exception e){ }
        return fieldMap;
    }
}
