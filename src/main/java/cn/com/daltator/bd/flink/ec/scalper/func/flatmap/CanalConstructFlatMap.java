/*
 * Splits a change message into one JSON string per changed row. The message's type picks I, U or D
 * for INSERT, UPDATE or DELETE, and sendData copies that code into each element of the data array
 * as canal_oper_type. Any other type, or a missing one, produces no output.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.flatmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.util.Collector;

/**
 * 构造canal数据
 */
public class CanalConstructFlatMap implements FlatMapFunction<String, String> {
    @Override
    public void flatMap(String line, Collector<String> collector) throws Exception {

        String type = JSON.parseObject(line).getString("type");

        String canal_oper_type = null;

        if("INSERT".equals(type)){
            canal_oper_type = "I";
            sendData(collector,line,canal_oper_type);
        }else if("UPDATE".equals(type)){
            canal_oper_type = "U";
            sendData(collector,line,canal_oper_type);
        }else if("DELETE".equals(type)){
            canal_oper_type = "D";
            sendData(collector,line,canal_oper_type);
        }else {
            canal_oper_type = null;
        }
    }

    private void sendData(Collector<String> collector, String line, String canal_oper_type) {
        // The line is parsed a second time here. For an UPDATE message with three elements in
        // data, three strings are emitted, each with canal_oper_type set to U.
        JSONArray data = JSON.parseObject(line).getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            JSONObject obj = data.getJSONObject(i);
            obj.put("canal_oper_type",canal_oper_type);
            collector.collect(obj.toJSONString());
        }
    }
}
