/*
 * Runs the address-change order query and publishes each resulting order to a Kafka topic. The
 * query table becomes a retract stream and only accumulate messages (flag true) are kept. Their
 * WideOrder payloads are keyed by order code, converted by AddressChangeOrderMap and sent to the
 * sink.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.Topic;
import cn.com.daltator.bd.flink.ec.scalper.func.map.AddressChangeOrderMap;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.sink.KafkaSinkCreater;
import cn.com.daltator.bd.flink.sink.kafka.JsonStringKafkaPartitioner;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 改地址订单处理过程
 * 
 *
 */
public class AddressChangeOrderProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public AddressChangeOrderProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {
		
		Table table = tableEnv.sqlQuery(Constants.SQL_ADDRESS_CHANGE_ORDER_DETAIL);

		// Messages with f0 false are dropped, so an updated row contributes only its new version.
		// Keying by order code sends every version of one order to the same map instance.
		DataStream<WideOrder> orderStream = tableEnv.toRetractStream(table, WideOrder.class)
				.filter(tuple -> {return tuple.f0;})
				.map(tuple->{return tuple.f1;})
				.keyBy(WideOrder::getOrderCode);

		// The partitioner is given the JSON field name orderCode, the same field the stream is
		// keyed on.
		orderStream.map(new AddressChangeOrderMap())
			.addSink(new KafkaSinkCreater().create(Topic.SINK_SCALPER_ADDRESS_CHANGE_ORDER,new JsonStringKafkaPartitioner(new String[] { "orderCode" })));

	}
		
}
