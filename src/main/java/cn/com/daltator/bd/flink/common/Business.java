/*
 * Lists business lines, each holding a lowercase code string; EC holds "ec".
 */
package cn.com.daltator.bd.flink.common;

/**
 * 业务线，用于redis等key的命名
 */
public enum Business {

    EC("ec");

    private String value;

    private Business(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
