/*
 * Plan levels mapped to the integer plan_type codes that form part of ScaplingPlan's Redis hash
 * fields.
 */
package cn.com.daltator.bd.flink.ec.scalper.common;

/**
 * 
 *<p>功能描述：<br/>
 * 方案类型枚举
 * <p>
 */
public enum PlanType {

	ORDER(1), //订单级

	GOODS(2);//货品级
	
	private int value;
	
	private PlanType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
}
