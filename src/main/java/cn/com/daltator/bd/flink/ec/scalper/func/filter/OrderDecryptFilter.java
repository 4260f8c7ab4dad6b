/*
 * Passes decrypted order records only when their create time falls on the current day and their
 * operate type is I; records from other days or with any other operate type are dropped.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.filter;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDecryptData;
import cn.com.daltator.bd.utils.DateUtils;

import java.text.SimpleDateFormat;

import org.apache.flink.api.common.functions.FilterFunction;

/**
 * 解密数据过滤函数
 */
public class OrderDecryptFilter implements FilterFunction<OrderDecryptData> {

    @Override
    public boolean filter(OrderDecryptData orderDecryptData) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        String createTimeStr = sdf.format(orderDecryptData.getCreateTime());
        String curDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // The prefix test can match only if Constants.DATE_FORMAT begins with the date in
        // yyyy-MM-dd form, the form in which the current date is read.
        if(!createTimeStr.startsWith(curDate))return false;
        if(!"I".equals(orderDecryptData.getOperateType()))return false;

        return true;
    }
}
