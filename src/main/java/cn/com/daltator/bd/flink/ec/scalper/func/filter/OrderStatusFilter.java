/*
 * Parses each raw JSON order status row and keeps it only when it is neither an update nor a
 * delete and its pay_time starts with the current date in yyyy-MM-dd form.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.filter;

import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.flink.api.common.functions.FilterFunction;

/**
 * 订单状态数据过滤函数
 */
public class OrderStatusFilter implements FilterFunction<String> {

    @Override
    public boolean filter(String line) throws Exception {
        JSONObject jsonObj = JSON.parseObject(line);
        String payTime = jsonObj.getString("pay_time");
        String curDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        OperType type = OperType.type(jsonObj);
        if(type.isUpdate() || type.isDelete())return false;
        // A row without pay_time is dropped here, before startsWith is reached.
        if(payTime == null)return false;
        if(!payTime.startsWith(curDate))return false;

        return true;
    }
}
