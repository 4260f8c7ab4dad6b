/*
 * Parses each raw JSON order row and keeps it only when it is not a delete and its
 * last_update_time text starts with the current date in yyyy-MM-dd form.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.filter;

import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.flink.api.common.functions.FilterFunction;

/**
 * 订单数据过滤函数
 */
public class OrderFilter implements FilterFunction<String> {

    @Override
    public boolean filter(String line) throws Exception {
        JSONObject jsonObj = JSON.parseObject(line);
        String lastUpdateTime = jsonObj.getString("last_update_time");
        String curDate = DateUtils.getCurrentDate("yyyy-MM-dd");

        // The delete check runs first, so a deleted row is dropped whatever its update time.
        if(OperType.type(jsonObj).isDelete())return false;
        // A row with no last_update_time is dropped before startsWith could be called on null.
        if(lastUpdateTime == null)return false;
        if(!lastUpdateTime.startsWith(curDate))return false;

        return true;
    }
}
