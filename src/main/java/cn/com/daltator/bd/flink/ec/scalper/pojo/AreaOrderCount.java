/*
 * Serializable tally of orders for one shop and address code, with Lombok accessors, where
 * orderCount starts at 1.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

import java.io.Serializable;

@Data
public class AreaOrderCount implements Serializable {
    private boolean valid;
    private String shopCode;
    private String addressCode;
    private int orderCount = 1;
    private long dataDate;
    private int thresholdLevel;
    private String createTime;
}
