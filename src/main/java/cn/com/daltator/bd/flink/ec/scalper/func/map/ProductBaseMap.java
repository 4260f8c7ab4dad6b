/*
 * Applies PlanMap's activity rule to white-list product records. A record stays as it is only when
 * del_flag is "0", plan_status is "1" and plan_end_date is not before now. Any other record is
 * rebuilt from the fields read here, with canal_oper_type forced to "D", so later operators handle
 * it as a deletion. The fields carry product_code but no plan type, name or thresholds.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.flink.api.common.functions.MapFunction;

/**
 * 白名单商品-映射处理
 *
 */
public class ProductBaseMap implements MapFunction<String,String> {

    @Override
    public String map(String line) throws Exception {
        // Every value is read as a string, and a missing key gives null, which the rebuilt map
        // carries as well.
        JSONObject data = JSON.parseObject(line);
        String del_flag = data.getString("del_flag");
        String create_time = data.getString("create_time");
        String shop_code = data.getString("shop_code");
        String operator_id = data.getString("operator_id");
        String plan_code = data.getString("plan_code");
        String product_code = data.getString("product_code");
        String operator_name = data.getString("operator_name");
        String last_update_time = data.getString("last_update_time");
        String creator_id = data.getString("creator_id");
        String plan_end_date = data.getString("plan_end_date");
        String creator_name = data.getString("creator_name");
        String plan_start_date = data.getString("plan_start_date");
        String strategy_code = data.getString("strategy_code");
        String plan_status = data.getString("plan_status");

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. A null
        // or unparseable plan_end_date throws and fails the record.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        Date planEndDate = sdf.parse(plan_end_date);

        //计划被标记为删除，计划停用，计划过期
        if(!(StringUtils.equals("0", del_flag)
              && StringUtils.equals("1", plan_status)
              && planEndDate.compareTo(new Date()) >= 0)){
            //组装新的数据
            HashMap<String, String> resMap = Maps.newHashMap();
            // The rebuilt map holds only the fields read above plus the forced operation type, so
            // any other input keys are dropped.
            resMap.put("del_flag", del_flag);
            resMap.put("create_time", create_time);
            resMap.put("shop_code", shop_code);
            resMap.put("operator_id", operator_id);
            resMap.put("plan_code", plan_code);
            resMap.put("product_code", product_code);
            resMap.put("operator_name", operator_name);
            resMap.put("last_update_time", last_update_time);
            resMap.put("creator_id", creator_id);
            resMap.put("plan_end_date", plan_end_date);
            resMap.put("creator_name", creator_name);
            //重置操作类型为删除
            resMap.put("canal_oper_type", "D");
            resMap.put("plan_start_date", plan_start_date);
            resMap.put("strategy_code", strategy_code);
            resMap.put("plan_status", plan_status);
            return JSON.toJSONString(resMap);
        }else {
            // Active records are returned as the original line, so their own operation type and
            // any extra keys stay as they came in.
            return line;
        }
    }
}
