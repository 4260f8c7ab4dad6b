/*
 * Base for one processing step; it shares the job's table environment so every step registers into
 * the same Flink job.
 */
package cn.com.daltator.bd.flink.runner;

import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 处理过程：在同一个flink任务中注册自己的数据流
 */
public abstract class AbstractProcessor {

	protected StreamTableEnvironment tableEnv;

	public AbstractProcessor(StreamTableEnvironment tableEnv) {
		this.tableEnv = tableEnv;
	}

	public abstract void process() throws Exception;

}
