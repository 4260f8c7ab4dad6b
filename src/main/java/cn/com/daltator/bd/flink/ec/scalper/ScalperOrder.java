package cn.com.daltator.bd.flink.ec.scalper;

import cn.com.daltator.bd.flink.ec.scalper.processor.ProcessorBuilder;
import cn.com.daltator.bd.flink.runner.FlinkRunner;

/**
 * 屯客：Tun pu ke，又叫抢客、黄牛党、捣子
 * 
 *
 *<p>功能描述：<br/>
 *ec: scalpers order<br/>
 * <p>
 */
public class ScalperOrder {
	
	/**
	 * Builds the processors from the command-line arguments and runs them as one Flink job.
	 */
	public static void main(String[] args) throws Exception {

		//执行flink任务
		new FlinkRunner(new ProcessorBuilder(args)).run();
		
	}
	
}
