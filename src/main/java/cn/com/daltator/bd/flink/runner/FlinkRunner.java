/*
 * Drives a whole job: it creates the stream and table environments from the command line, has the
 * builder construct its processors, lets each register its streams, then submits.
 */
package cn.com.daltator.bd.flink.runner;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 创建flink环境，按顺序执行各处理过程后提交任务
 */
public class FlinkRunner {

	private AbstractProcessorBuilder builder;

	public FlinkRunner(AbstractProcessorBuilder builder) {
		this.builder = builder;
	}

	public void run() throws Exception {
		// 命令行参数同时作为flink配置，例如本地运行时的 --taskmanager.numberOfTaskSlots
		StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment(ParameterTool.fromArgs(builder.args).getConfiguration());
		StreamTableEnvironment tableEnv = StreamTableEnvironment.create(env);

		// build must run first because it fills processorList; a null list fails the loop below.
		builder.build(tableEnv, env);
		for (AbstractProcessor processor : builder.processorList) {
			processor.process();
		}

		// The job is named after the builder's simple class name, e.g. "ProcessorBuilder".
		env.execute(builder.getClass().getSimpleName());
	}

}
