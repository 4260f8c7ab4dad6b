/*
 * Counts orders per shop area and writes the filtered counts both to a Kafka warning topic and to
 * an HBase table. The SQL result becomes a retract stream, and its accumulate messages are keyed
 * by AreaOrderQuery::key. AreaOrderCountMap turns each one into an AreaOrderCount, and
 * AreaOrderCountFilter decides which of them reach the two sinks.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.Topic;
import cn.com.daltator.bd.flink.ec.scalper.func.filter.AreaOrderCountFilter;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.AreaOrderCountMapGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.hbase.AreaOrderCountRowKeyGenFunc;
import cn.com.daltator.bd.flink.ec.scalper.func.map.AreaOrderCountMap;
import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderCount;
import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderQuery;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.sink.HbaseSink;
import cn.com.daltator.bd.flink.sink.KafkaSinkCreater;

import com.alibaba.fastjson.JSON;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.Table;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

/**
 * 按店铺区域汇总订单数之后 将数据写入到Kafka 和Hbase
 * 
 *
 */
public class AreaOrderProcessor extends AbstractProcessor {

	private StreamExecutionEnvironment env;
	private String args[];

	public AreaOrderProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String args[]) {
		super(tableEnv);
		this.env = env;
		this.args = args;
	}

	@Override
	public void process() throws Exception {
		
		Table table = tableEnv.sqlQuery(Constants.SQL_AREA_ORDER_COUNT);
		
		// Dropping messages with f0 false means a withdrawn count is never passed on; each added
		// version goes to the keyed map.
		DataStream<AreaOrderCount> areaOrderStream = tableEnv.toRetractStream(table, AreaOrderQuery.class)
				.filter(tuple -> {return tuple.f0;})
				.map(tuple -> tuple.f1)
				.keyBy(AreaOrderQuery::key)
				.map(new AreaOrderCountMap())
				.filter(new AreaOrderCountFilter());
		
		// Both sinks read the same filtered stream, so Kafka and HBase receive the same records.
		// Kafka gets them as fastjson strings, and HBase gets the objects converted by the row key
		// and column map functions.
		areaOrderStream.map(value -> JSON.toJSONString(value))
		.addSink(new KafkaSinkCreater().create(Topic.SINK_SCALPER_SHOP_AREA_WARNING));
		
		//将店铺地区订单写入hbase中
		HbaseSink<AreaOrderCount> areaOrderCountSink = new HbaseSink<>(Constants.HBASE_SCALPER_SHOP_AREA_WARNING, new AreaOrderCountRowKeyGenFunc(), new AreaOrderCountMapGenFunc());
		areaOrderStream.addSink(areaOrderCountSink);

	}

}
