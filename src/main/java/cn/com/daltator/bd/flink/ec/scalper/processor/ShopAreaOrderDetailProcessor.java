/*
 * Keeps the HBase shop-area order table in step with the area order query by inserting or deleting
 * rows. The query is read as an append stream. AreaInsertOrDeleteProcess routes each WideOrder to
 * an IS_DELETE or IS_INSERT side output, and each side output is mapped to OrderDetail and given
 * its own HBase sink.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.AreaOrderMapGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.AreaOrderRowKeyGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderDetailMap;
import cn.com.daltator.bd.flink.ec.scalper.func.process.AreaInsertOrDeleteProcess;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.sink.HBaseRowDeleteSink;
import cn.com.daltator.bd.flink.sink.HbaseSink;

import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 处理店铺下的各个订单详情
 * 
 */
public class ShopAreaOrderDetailProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public ShopAreaOrderDetailProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {
		
		Table areaOrderTable = tableEnv.sqlQuery(Constants.SQL_AREA_ORDER_DETAIL);
		
		// toAppendStream accepts only a query that never updates or retracts rows; Flink rejects
		// the conversion otherwise. Only the two side outputs of the process function are read,
		// never its main output.
		SingleOutputStreamOperator<WideOrder> orderDetailStream = tableEnv.toAppendStream(areaOrderTable, WideOrder.class)
				.process(new AreaInsertOrDeleteProcess());
		
		// The delete sink needs only a row key. Both sinks use AreaOrderRowKeyGenFunc against the
		// same table, so records from either side output are addressed by the same row key scheme.
		HBaseRowDeleteSink<OrderDetail> areaOrderDeleteSink = new HBaseRowDeleteSink<>(Constants.HBASE_SHOP_AREA_ORDER, new AreaOrderRowKeyGenFunc());
		
		orderDetailStream.getSideOutput(AreaInsertOrDeleteProcess.IS_DELETE).map(new OrderDetailMap()).addSink(areaOrderDeleteSink);
		
		HbaseSink<OrderDetail> areaOrderInsertSink = new HbaseSink<>(Constants.HBASE_SHOP_AREA_ORDER, new AreaOrderRowKeyGenFunc(), new AreaOrderMapGenFunc());
				
		orderDetailStream.getSideOutput(AreaInsertOrDeleteProcess.IS_INSERT).map(new OrderDetailMap()).addSink(areaOrderInsertSink);
		
	}

}
