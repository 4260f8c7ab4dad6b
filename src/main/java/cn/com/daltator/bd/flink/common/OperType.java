/*
 * Maps canal's one-letter operation codes to INSERT, UPDATE or DELETE, which carry the numbers 1,
 * 2 and 3.
 */
package cn.com.daltator.bd.flink.common;

import com.alibaba.fastjson.JSONObject;

/**
 * 数据操作类型，value用于SQL条件
 */
public enum OperType {

    INSERT(1),

    UPDATE(2),

    DELETE(3);

    private int value;

    private OperType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isUpdate() {
        return this == UPDATE;
    }

    public boolean isDelete() {
        return this == DELETE;
    }

    /**
     * canal操作类型：I、U、D，其他值返回null
     */
    public static OperType type(String canalOperType) {
        // Matching is exact and case-sensitive, so "i", "Insert" or null all fall through to null.
        if ("I".equals(canalOperType)) {
            return INSERT;
        } else if ("U".equals(canalOperType)) {
            return UPDATE;
        } else if ("D".equals(canalOperType)) {
            return DELETE;
        }
        return null;
    }

    /**
     * 取CanalConstructFlatMap写入的canal_oper_type
     */
    public static OperType type(JSONObject jsonObj) {
        // A row without canal_oper_type gives null from getString and therefore a null type.
        return type(jsonObj.getString("canal_oper_type"));
    }
}
