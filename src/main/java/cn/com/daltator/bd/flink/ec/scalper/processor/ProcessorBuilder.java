/*
 * Builds the fixed list of processors this job runs. Each one gets the shared table and stream
 * environments, and all but SyncWareHouseTableProcessor also get the command-line arguments.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.runner.AbstractProcessorBuilder;

import java.util.ArrayList;

import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

public class ProcessorBuilder extends AbstractProcessorBuilder{
	
	public ProcessorBuilder(String args[]) {
		super(args);
	}

	@Override
	public ProcessorBuilder build(StreamTableEnvironment tableEnv,StreamExecutionEnvironment env){
		
		// The list is recreated on each call, so calling build again replaces the processors
		// instead of appending duplicates; entries are added in this fixed order.
		processorList = new ArrayList<>();
		
		processorList.add(new SyncWareHouseTableProcessor(tableEnv,env));
		processorList.add(new PlanRealtimeProcessor(tableEnv,env,args));
		processorList.add(new TableRegeisterProcessor(tableEnv,env,args));
		processorList.add(new ShopAreaOrderDetailProcessor(tableEnv, env, args));
		processorList.add(new OrderDetailSaveProcessor(tableEnv, env, args));
		processorList.add(new AddressChangeOrderProcessor(tableEnv, env, args));
		processorList.add(new SingleOrderProcessor(tableEnv, env, args));
		processorList.add(new AreaOrderProcessor(tableEnv, env, args));
		
		return this;
	}

}
