/*
 * Turns the single-order alarm query into warnings that are sent to Kafka and stored in HBase.
 * Accumulate messages from the retract stream are kept and converted from WideOrder to
 * OrderDetail. The resulting stream feeds both sinks.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.Topic;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.OrderDetailMapGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.OrderDetailRowKeyGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderDetailMap;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.sink.HbaseSink;
import cn.com.daltator.bd.flink.sink.KafkaSinkCreater;

import com.alibaba.fastjson.JSON;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 处理单体订单
 * 
 *
 */
public class SingleOrderProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public SingleOrderProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {
		
		Table orderTable = tableEnv.sqlQuery(Constants.SQL_ORDER_ALARM);
		
		// Retract messages are dropped, so a withdrawn alarm row is not removed from either sink.
		DataStream<OrderDetail> orderDetailStream = tableEnv.toRetractStream(orderTable, WideOrder.class)
				.filter(tuple -> (tuple.f0))
				.map(tuple -> (tuple.f1))
				.map(new OrderDetailMap());
		
		//将单体订单报警信息以JSON写入Kafka
		orderDetailStream.map(detailMap -> JSON.toJSONString(detailMap))
				.addSink(new KafkaSinkCreater().create(Topic.SINK_SCALPER_GOODS_WARNING));
		
		//将单体订单报警数据写入HBASE中
		
		HbaseSink<OrderDetail> orderDetailSink = new HbaseSink<>(Constants.HBASE_SCALPER_GOODS_WARNING, new OrderDetailRowKeyGenFunc(), new OrderDetailMapGenFunc());
		// Uses the same row key and column functions as OrderDetailSaveProcessor but a different
		// table, so both tables share one row layout.
		orderDetailStream.addSink(orderDetailSink);

	}

}
