/*
 * Parses one JSON line into an OrderDecryptData by reading snake_case keys. It copies the
 * decrypted address, receiver name and mobile, the two timestamps and the raw canal operation
 * type. There is no validation, so a missing key leaves the field null.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDecryptData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.flink.api.common.functions.RichMapFunction;

public class OrderDecryptDataMap extends RichMapFunction<String, OrderDecryptData> {

    @Override
    public OrderDecryptData map(String line) throws Exception {
        // A line that is not a valid JSON object makes parseObject throw, which fails this map
        // call.
        JSONObject obj = JSON.parseObject(line);

        OrderDecryptData orderDecryptData = new OrderDecryptData();
        orderDecryptData.setOrderCode(obj.getString("order_code"));
        orderDecryptData.setShopOrderId(obj.getString("shop_order_id"));
        orderDecryptData.setShopCode(obj.getString("shop_code"));
        orderDecryptData.setAddressDecrypted(obj.getString("address_decrypted"));
        orderDecryptData.setReceiverNameDecrypted(obj.getString("receiver_name_decrypted"));
        orderDecryptData.setReceiverMobileDecrypted(obj.getString("receiver_mobile_decrypted"));
        // getTimestamp uses fastjson's own conversion, so a value it cannot convert throws here.
        orderDecryptData.setCreateTime(obj.getTimestamp("create_time"));
        orderDecryptData.setDecryptTime(obj.getTimestamp("decrypt_time"));
        // The operation type stays a raw string here, while OrderMap turns it into an OperType.
        orderDecryptData.setOperateType(obj.getString("canal_oper_type"));
        return orderDecryptData;
    }
}
