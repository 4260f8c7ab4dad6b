/*
 * Three alarm threshold levels, numbered 0 to 2, matching the threshold0, threshold1 and
 * threshold2 fields of a plan.
 */
package cn.com.daltator.bd.flink.ec.scalper.common;

/**
 * 
 *<p>功能描述：<br/>
 * 预警阈值级别枚举 
 * <p>
 */
public enum ThresholdLevel {

	MIN(0),
	
	MID(1),
	
	MAX(2);
	
	private int value;
	
	private ThresholdLevel(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
}
