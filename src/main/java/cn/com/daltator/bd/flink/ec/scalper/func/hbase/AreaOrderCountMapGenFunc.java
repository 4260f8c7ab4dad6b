/*
 * Turns an area order count into a map from column name to text value, with the count, data date
 * and threshold level converted through String.valueOf.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderCount;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * hbase数据字段列表生成函数
 */
public class AreaOrderCountMapGenFunc implements Function<AreaOrderCount, Map<String,String>>, Serializable {

    @Override
    public Map<String, String> apply(AreaOrderCount areaOrderCount) {
        Map<String,String> fieldMap = new HashMap<>();
        // If any getter throws, the exception is caught below and the map filled so far is
        // returned, without the columns after the failing one.
        try {
            fieldMap.put("shop_code",areaOrderCount.getShopCode());
            fieldMap.put("address_code",areaOrderCount.getAddressCode());
            fieldMap.put("order_count",String.valueOf(areaOrderCount.getOrderCount()));
            fieldMap.put("data_date",String.valueOf(areaOrderCount.getDataDate()));
            fieldMap.put("threshold_level",String.valueOf(areaOrderCount.getThresholdLevel()));
            fieldMap.put("create_time",areaOrderCount.getCreateTime());
        }catch (Exception e){ }
        return fieldMap;
    }
}
