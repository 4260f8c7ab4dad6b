/*
 * Checks two steps. First, a canal message splits into one row per data entry, tagged I, U or D.
 * Second, the plan and product map steps turn deleted, stopped or expired rows into deletes. Both
 * steps are driven directly with hand-built JSON strings.
 */
package cn.com.daltator.bd.flink.ec.scalper.func;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.daltator.bd.flink.ec.scalper.func.flatmap.CanalConstructFlatMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.PlanMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.ProductBaseMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.functions.util.ListCollector;
import org.junit.jupiter.api.Test;

/**
 * The rules that turn canal plan rows into cache upserts and deletes.
 */
class PlanRowRulesTest {

    @Test
    void canalMessageSplitsIntoTaggedRowsAndOtherTypesGiveNone() throws Exception {
        // Both data entries of an INSERT come out, each tagged "I".
        assertEquals(List.of("I", "I"), rows("INSERT").stream().map(r -> JSON.parseObject(r).getString("canal_oper_type")).toList());
        assertEquals("U", JSON.parseObject(rows("UPDATE").get(0)).getString("canal_oper_type"));
        assertEquals("D", JSON.parseObject(rows("DELETE").get(0)).getString("canal_oper_type"));
        // A type other than INSERT, UPDATE or DELETE emits nothing.
        assertTrue(rows("QUERY").isEmpty());
    }

    @Test
    void deletedStoppedOrExpiredRowsBecomeDeletes() throws Exception {
        // A row that is live, active and ends in 2099 keeps its "U".
        assertEquals("U", type(row("0", "1", "2099-01-01 00:00:00")));
        // Any one of del_flag 1, status 0 or an end date in 2000 is enough to turn the row into
        // "D".
        assertEquals("D", type(row("1", "1", "2099-01-01 00:00:00")));
        assertEquals("D", type(row("0", "0", "2099-01-01 00:00:00")));
        assertEquals("D", type(row("0", "1", "2000-01-01 00:00:00")));
        // ProductBaseMap applies the same stopped rule.
        assertEquals("D", JSON.parseObject(new ProductBaseMap().map(row("0", "0", "2099-01-01 00:00:00"))).getString("canal_oper_type"));
        assertEquals("U", JSON.parseObject(new ProductBaseMap().map(row("0", "1", "2099-01-01 00:00:00"))).getString("canal_oper_type"));
    }

    static List<String> rows(String type) throws Exception {
        List<String> rows = new ArrayList<>();
        // ListCollector gathers what flatMap emits into the list that rows returns.
        new CanalConstructFlatMap().flatMap("{\"type\":\"" + type + "\",\"data\":[{\"plan_code\":\"P1\"},{\"plan_code\":\"P2\"}]}",
                new ListCollector<>(rows));
        return rows;
    }

    static String row(String delFlag, String planStatus, String planEndDate) {
        JSONObject row = new JSONObject();
        row.put("plan_code", "P1");
        row.put("del_flag", delFlag);
        row.put("plan_status", planStatus);
        row.put("plan_end_date", planEndDate);
        // Every row starts as "U", so any "D" in the result comes from the map rules.
        row.put("canal_oper_type", "U");
        return row.toJSONString();
    }

    static String type(String row) throws Exception {
        return JSON.parseObject(new PlanMap().map(row)).getString("canal_oper_type");
    }
}
