/*
 * Starts two Kafka-fed pipelines, one for product base records and one for plan records. Both
 * sources come from one KafkaSourceCreater built from kafka.properties. Each stream is expanded by
 * CanalConstructFlatMap, mapped into its own type and handed to its own process function.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.creater.source.KafkaSourceCreater;
import cn.com.daltator.bd.flink.ec.scalper.common.Topic;
import cn.com.daltator.bd.flink.ec.scalper.func.flatmap.CanalConstructFlatMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.PlanMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.ProductBaseMap;
import cn.com.daltator.bd.flink.ec.scalper.func.process.PlanProcess;
import cn.com.daltator.bd.flink.ec.scalper.func.process.ProductBaseProcess;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;

import java.io.InputStream;

import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 获取商品，和炒单计划的实时数据。
 * 
 *
 */
public class PlanRealtimeProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public PlanRealtimeProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {

		// The lookup goes through the class loader, so the file is resolved from the classpath
		// root, not relative to this package.
		InputStream kafkaPropsStream = this.getClass().getClassLoader().getResourceAsStream("kafka.properties");

		KafkaSourceCreater kafkaSourceCreater = new KafkaSourceCreater(kafkaPropsStream);

		DataStreamSource<String> productBaseSource = kafkaSourceCreater.createSource(env,
				Topic.SOURCE_SCAPLING_PRODUCT_BASE, args);

		DataStreamSource<String> planSource = kafkaSourceCreater.createSource(env,
				Topic.SOURCE_SCAPLING_PLAN, args);

		// setParallelism(1) applies only to the process operator, so ProductBaseProcess and
		// PlanProcess each run as one instance while the flatMap and map steps keep the default
		// parallelism.
		productBaseSource.flatMap(new CanalConstructFlatMap()).map(new ProductBaseMap()).process(new ProductBaseProcess()).setParallelism(1);

		planSource.flatMap(new CanalConstructFlatMap()).map(new PlanMap()).process(new PlanProcess()).setParallelism(1);

	}

}
