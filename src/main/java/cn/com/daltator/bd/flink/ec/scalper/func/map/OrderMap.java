/*
 * Parses a canal change-log JSON line into an Order. Text fields are copied as they are, numeric
 * fields are parsed leniently, and the location and product-code fields are trimmed to empty. The
 * raw canal_oper_type is mapped to the internal OperType. It keeps no state, and each line is
 * parsed on its own.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.flink.ec.scalper.pojo.Order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.flink.api.common.functions.MapFunction;

public class OrderMap implements MapFunction<String, Order> {

    @Override
    public Order map(String line) throws Exception {

        // String 转JSONObject
        JSONObject jsonObj = JSON.parseObject(line);

        // 最终的Bean
        Order order = new Order();

        // Read first and kept until the end, where it is turned into an OperType.
        String canalOperType = jsonObj.getString("canal_oper_type");
        // 1.订单编号
        String orderCode = jsonObj.getString("order_code");
        // 2.店铺编号
        String shopCode = jsonObj.getString("shop_code");
        // 2.1、品种数
        int breedNum = NumberUtils.toInt(jsonObj.getString("breed_num"));
        // 2.2、商品数量
        int proTotalNum = NumberUtils.toInt(jsonObj.getString("pro_total_num"));
        // 3.顾客昵称
        String buyerNick = jsonObj.getString("buyer_nick");
        // 4.实付金额
        float payment = NumberUtils.toFloat(jsonObj.getString("order_pay_amt"));
        // 5.收货人手机号
        String receiverMobile = jsonObj.getString("receiver_mobile");
        // 5.1.收货人姓名
        String receiverName = jsonObj.getString("receiver_name");
        // 6、省份+城市+区县
        String province = StringUtils.trimToEmpty(jsonObj.getString("province"));
        // trimToEmpty turns a missing or blank value into "" and strips the spaces around it, so "
        // Hangzhou " becomes "Hangzhou". Province, city, district, address and proCodes are never
        // null on the Order.
        String city = StringUtils.trimToEmpty(jsonObj.getString("city"));
        String district = StringUtils.trimToEmpty(jsonObj.getString("district"));
        String address = StringUtils.trimToEmpty(jsonObj.getString("address"));
        // 6.1、商品编码
        String proCodes = StringUtils.trimToEmpty(jsonObj.getString("pro_codes"));
        // 7.最后更新时间
        String lastUpdateTime = jsonObj.getString("last_update_time");

        // The numeric fields above use NumberUtils defaults. A missing or non-numeric breed_num or
        // pro_total_num becomes 0, and order_pay_amt becomes 0.0f, with no error. A zero here can
        // therefore also mean the value was absent or malformed.
        order.setOrderCode(orderCode);
        order.setShopCode(shopCode);
        order.setBreedNum(breedNum);
        order.setProTotalNum(proTotalNum);
        order.setBuyerNick(buyerNick);
        // Payment is held as a float, which keeps only about seven significant digits.
        order.setOrderPayment(payment);
        order.setReceiverName(receiverName);
        order.setReceiverMobile(receiverMobile);
        order.setProvince(province);
        order.setCity(city);
        order.setDistrict(district);
        order.setAddress(address);
        order.setProCodes(proCodes);
        // lastUpdateTime stays the raw string from the JSON and is not parsed as a date here.
        order.setLastUpdateTime(lastUpdateTime);

        // 将数据库操作类型转换为操作内部映射
        order.setOperType(OperType.type(canalOperType));

        // operType is set from canalOperType through OperType.type, which decides how unknown or
        // null types are handled.
        return order;
    }
}
