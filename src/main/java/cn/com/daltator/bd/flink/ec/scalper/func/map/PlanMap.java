/*
 * Normalizes plan change records. A plan counts as active only when del_flag is "0", plan_status
 * is "1" and plan_end_date, parsed with Constants.DATE_FORMAT, is not before now. Active records
 * pass through unchanged. Any other record is rebuilt from the fields read here, with
 * canal_oper_type forced to "D". Deleted, disabled and expired plans therefore all reach later
 * operators as deletions, and any other input keys are dropped.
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
 * 计划-映射处理
 *
 */
public class PlanMap implements MapFunction<String,String> {

    @Override
    public String map(String line) throws Exception {
        // Every field is read as a string, and a missing key gives null.
        JSONObject data = JSON.parseObject(line);
        String del_flag = data.getString("del_flag");
        String plan_type = data.getString("plan_type");
        String threshold_2 = data.getString("threshold_2");
        String create_time = data.getString("create_time");
        String shop_code = data.getString("shop_code");
        String threshold_0 = data.getString("threshold_0");
        String operator_id = data.getString("operator_id");
        String threshold_1 = data.getString("threshold_1");
        String plan_code = data.getString("plan_code");
        String plan_name = data.getString("plan_name");
        String operator_name = data.getString("operator_name");
        String last_update_time = data.getString("last_update_time");
        String creator_id = data.getString("creator_id");
        String plan_end_date = data.getString("plan_end_date");
        String creator_name = data.getString("creator_name");
        String strategy_code = data.getString("strategy_code");
        String plan_start_date = data.getString("plan_start_date");
        String plan_status = data.getString("plan_status");

        // A new SimpleDateFormat is made on every call because the class is not thread-safe. parse
        // throws when plan_end_date is null or does not match the format, which fails the record.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        // The end date is compared with the current moment. If DATE_FORMAT has only a date part,
        // the parsed value is the start of that day, and the plan counts as expired once that
        // moment has passed.
        Date planEndDate = sdf.parse(plan_end_date);

        //计划被标记为删除，计划停用，计划过期
        if(!(StringUtils.equals("0", del_flag)
                && StringUtils.equals("1", plan_status)
                && planEndDate.compareTo(new Date()) >= 0)) {
            // For example, del_flag "0", plan_status "1" and a future end date pass through as
            // they are. The same record with del_flag "1" is rebuilt as a delete.
            // StringUtils.equals treats a null flag or status as not matching, so such records are
            // also rebuilt here.
            HashMap<String, String> resMap = Maps.newHashMap();
            resMap.put("del_flag", del_flag);
            resMap.put("plan_type", plan_type);
            resMap.put("threshold_2", threshold_2);
            resMap.put("create_time", create_time);
            resMap.put("shop_code", shop_code);
            resMap.put("threshold_0", threshold_0);
            resMap.put("operator_id", operator_id);
            resMap.put("threshold_1", threshold_1);
            resMap.put("plan_code", plan_code);
            resMap.put("plan_name", plan_name);
            resMap.put("operator_name", operator_name);
            resMap.put("last_update_time", last_update_time);
            resMap.put("creator_id", creator_id);
            resMap.put("plan_end_date", plan_end_date);
            resMap.put("creator_name", creator_name);
            //重置操作类型为删除
            resMap.put("canal_oper_type", "D");
            resMap.put("strategy_code", strategy_code);
            resMap.put("plan_start_date", plan_start_date);
            resMap.put("plan_status", plan_status);
            return JSON.toJSONString(resMap);
        }else {
            // Active records are returned as the original text, so their own canal_oper_type and
            // any extra keys are kept.
            return line;
        }
    }

}
