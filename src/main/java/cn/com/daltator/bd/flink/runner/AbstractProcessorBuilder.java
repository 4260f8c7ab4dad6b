/*
 * Subclasses must fill processorList in build; FlinkRunner reads args and processorList directly
 * and runs the processors in list order.
 */
package cn.com.daltator.bd.flink.runner;

import java.util.List;

import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 按顺序构造任务的处理过程
 */
public abstract class AbstractProcessorBuilder {

	/**
	 * Raw command-line arguments, which FlinkRunner also turns into Flink configuration.
	 */
	protected String args[];

	protected List<AbstractProcessor> processorList;

	public AbstractProcessorBuilder(String args[]) {
		this.args = args;
	}

	public abstract AbstractProcessorBuilder build(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env);

}
