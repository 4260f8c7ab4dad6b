/*
 * Schedules reloads of the product base and plan dimension data. A FixedTimeDataSource emits at
 * 23:30, at 23:50 and at a time one minute after startup. Each emission drives DimDataLoadFunc,
 * which holds ScaplingProductBase and ScaplingPlan.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.dim.DimDataLoadFunc;
import cn.com.daltator.bd.flink.ec.scalper.dim.ScaplingPlan;
import cn.com.daltator.bd.flink.ec.scalper.dim.ScaplingProductBase;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.source.FixedTimeDataSource;

import java.util.Calendar;

import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

public class SyncWareHouseTableProcessor extends AbstractProcessor{
	
	private StreamExecutionEnvironment env;

	public SyncWareHouseTableProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env) {
		super(tableEnv);
		
		this.env = env;
	}

	@Override
	public void process() {
	
		// 除固定时间外，启动后一分钟再加载一次维表
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 1);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// Hour and minute are joined without zero padding. A start at 08:04 gives "8:5", and a
		// start at 23:59 rolls over to "0:0".
		String initTime = hour + ":" + minute;
		
		DataStreamSource<String> baseDataStream = env.addSource(new FixedTimeDataSource(new String[]{"23:30","23:50",initTime}));
		
		DimDataLoadFunc loadFunc = new DimDataLoadFunc();
		
		loadFunc.add(new ScaplingProductBase());
		
		loadFunc.add(new ScaplingPlan());
		
		// With parallelism 1, each trigger time causes a single load instead of one per
		// instance.
		baseDataStream.process(loadFunc).setParallelism(1);
		
	}

}
