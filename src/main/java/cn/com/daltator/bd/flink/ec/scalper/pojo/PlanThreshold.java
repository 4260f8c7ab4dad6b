/*
 * Holds three integer thresholds with Lombok-generated accessors, equality and toString.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import lombok.Data;

@Data
public class PlanThreshold {

    private int threshold0;
    private int threshold1;
    private int threshold2;
}
