/*
 * Persists the order detail query to HBase. Rows of the query's retract stream that carry the
 * accumulate flag are kept and mapped from WideOrder to OrderDetail. They are then written by a
 * sink whose row key and column values come from OrderDetailRowKeyGenFunc and
 * OrderDetailMapGenFunc.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.OrderDetailMapGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.OrderDetailRowKeyGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderDetailMap;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.sink.HbaseSink;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 这里的文件主要是，将订单详情存储到hbase中
 * 
 *
 */
public class OrderDetailSaveProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public OrderDetailSaveProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {
		
		// The query's columns must map onto WideOrder fields for the retract-stream conversion
		// below to succeed.
		Table orderDetailTable = tableEnv.sqlQuery(Constants.SQL_ORDER_DETAIL);
		
		// Retract messages (f0 false) are discarded rather than turned into deletes, so a row the
		// query later withdraws stays in HBase.
		DataStream<OrderDetail> orderDetailStream = tableEnv.toRetractStream(orderDetailTable, WideOrder.class)
				.filter(tuple -> (tuple.f0))
				.map(tuple -> (tuple.f1))
				.map(new OrderDetailMap());
		
		//订单新增写入到hbase中
		HbaseSink<OrderDetail> orderDetailSink = new HbaseSink<>(Constants.HBASE_ORDER_DETAIL, new OrderDetailRowKeyGenFunc(), new OrderDetailMapGenFunc());
		orderDetailStream.addSink(orderDetailSink);
	
	}

}
