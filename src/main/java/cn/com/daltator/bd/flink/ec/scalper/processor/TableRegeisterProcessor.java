/*
 * Builds a Flink streaming pipeline that reads order, order-status and order-decrypt-data records
 * from three Kafka topics and turns each into typed objects through CanalConstructFlatMap and
 * type-specific filters and maps. Orders are joined with statuses by order code into WideOrder
 * records, and those are joined with decrypt data, again by order code. The result passes through
 * KeyedOrderProcess, and both its main output and its GOODS_PLAN_ORDER side output are registered
 * as temporary views in the table environment held by AbstractProcessor. The constructor must run
 * first, because process() relies on the environment, arguments and parallelism it stores.
 */
package cn.com.daltator.bd.flink.ec.scalper.processor;

import cn.com.daltator.bd.flink.creater.source.KafkaSourceCreater;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.Topic;
import cn.com.daltator.bd.flink.ec.scalper.func.filter.OrderDecryptFilter;
import cn.com.daltator.bd.flink.ec.scalper.func.filter.OrderFilter;
import cn.com.daltator.bd.flink.ec.scalper.func.filter.OrderJoinFilter;
import cn.com.daltator.bd.flink.ec.scalper.func.filter.OrderStatusFilter;
import cn.com.daltator.bd.flink.ec.scalper.func.flatmap.CanalConstructFlatMap;
import cn.com.daltator.bd.flink.ec.scalper.func.join.OrderJoinProcess;
import cn.com.daltator.bd.flink.ec.scalper.func.join.WideOrderJoin;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderDecryptDataMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.OrderStatusMap;
import cn.com.daltator.bd.flink.ec.scalper.func.map.WideOrderMap;
import cn.com.daltator.bd.flink.ec.scalper.func.process.KeyedOrderProcess;
import cn.com.daltator.bd.flink.ec.scalper.pojo.Order;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDecryptData;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderStatus;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.runner.AbstractProcessor;
import cn.com.daltator.bd.flink.utils.FieldUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.bridge.java.StreamTableEnvironment;

public class TableRegeisterProcessor extends AbstractProcessor {

    /**
     * Execution environment that all three Kafka sources are attached to.
     */
    private StreamExecutionEnvironment env;
    /**
     * Raw command-line arguments, kept so each Kafka source can read its own settings from them.
     */
    private String[] args;
    /**
     * Parallelism for the final keyed operator; only a value above 0 changes anything.
     */
    private int parallelism;
    /**
     * construct method
     * @param tableEnv
     */
    public TableRegeisterProcessor(StreamTableEnvironment tableEnv, StreamExecutionEnvironment env, String[] args){
        super(tableEnv);
        this.env = env;
        this.args = args;
        ParameterTool paramTool = ParameterTool.fromArgs(args);

        // Defaults to 0 when the key is missing, which leaves the operator at the environment's
        // parallelism; passing the key with 4 gives 4.
        this.parallelism = paramTool.getInt(Constants.ADDRESS_PROC_PARALLEL_KEY, 0);
    }

    @Override
    public void process() throws Exception {
        /**
         * create kafka source
         */
        InputStream kafkaPropsStream = this.getClass().getClassLoader().getResourceAsStream("kafka.properties");
        // Connection properties come from kafka.properties on the classpath; getResourceAsStream
        // returns null if that resource is absent.
        KafkaSourceCreater kafkaSourceCreater = new KafkaSourceCreater(kafkaPropsStream);

        // One source per topic, all built by the same creator from the same arguments.
        DataStreamSource<String> orderSource = kafkaSourceCreater.createSource(env, Topic.SOURCE_ORDER, args);
        DataStreamSource<String> orderStatusSource = kafkaSourceCreater.createSource(env, Topic.SOURCE_ORDER_STATUS, args);
        DataStreamSource<String> orderDecryptData = kafkaSourceCreater.createSource(env, Topic.SOURCE_ORDER_DECRYPT_DATA, args);

        /**
         * source stream process
         */
        DataStream<Order> orderStream = orderSource.flatMap(new CanalConstructFlatMap()).keyBy(line -> JSONObject.parseObject(line).getString("order_code"))
                .filter(new OrderFilter())
                .map(new OrderMap());

        // Keyed by the order_code field parsed from each JSON line; unlike the order stream,
        // records are mapped before they are filtered.
        DataStream<OrderDecryptData> orderDcryptStream = orderDecryptData.flatMap(new CanalConstructFlatMap()).keyBy(line -> JSONObject.parseObject(line).getString("order_code"))
                .map(new OrderDecryptDataMap())
                .filter(new OrderDecryptFilter());

        // Not keyed here; the status stream is partitioned by order code only when it is connected
        // below.
        DataStream<OrderStatus> orderStatusStream = orderStatusSource.flatMap(new CanalConstructFlatMap())
                .filter(new OrderStatusFilter())
                .map(new OrderStatusMap());

        // Keying both sides by order code lets OrderJoinProcess see an order and its statuses in
        // the same keyed context.
        SingleOutputStreamOperator<WideOrder> statusOrderJoinStream = orderStream.connect(orderStatusStream)
                .keyBy(Order::getOrderCode, OrderStatus::getOrderCode)
                .process(new OrderJoinProcess())
                .filter(new OrderJoinFilter())
                .map(new WideOrderMap());

        /**
         * register planlist order stream
         */
        SingleOutputStreamOperator<WideOrder> wideOrderStream = statusOrderJoinStream.connect(orderDcryptStream)
                .keyBy(WideOrder::getOrderCode, OrderDecryptData::getOrderCode)
                .process(new WideOrderJoin())
                .keyBy(WideOrder::getOrderCode)
                .process(new KeyedOrderProcess());

        // When set, only the KeyedOrderProcess operator moves into the "address_format" slot
        // sharing group and takes the configured parallelism.
        if(this.parallelism > 0){
            wideOrderStream.slotSharingGroup("address_format");
            wideOrderStream.setParallelism(this.parallelism);
        }

        /**
         * register plan order stream
         */
        DataStream<WideOrder> goodsPlanOrderStream = wideOrderStream.getSideOutput(Constants.GOODS_PLAN_ORDER);
        // The side output is registered with the WIDE_TABLE_FIELDS schema that FieldUtils converts
        // into a field array.
        tableEnv.createTemporaryView(Constants.GOODS_PLAN_ORDER_TABLE, goodsPlanOrderStream, FieldUtils.convertFieldArray(Constants.WIDE_TABLE_FIELDS));
        // The main output is re-keyed by order code before it is registered.
        DataStream<WideOrder> orderPlanOrderStream = wideOrderStream.keyBy(WideOrder::getOrderCode);

        // Uses the same schema as the goods view; this only registers the views, and nothing runs
        // until the job is executed elsewhere.
        tableEnv.createTemporaryView(Constants.ORDER_PLAN_ORDER_TABLE, orderPlanOrderStream, FieldUtils.convertFieldArray(Constants.WIDE_TABLE_FIELDS));

    }
}
