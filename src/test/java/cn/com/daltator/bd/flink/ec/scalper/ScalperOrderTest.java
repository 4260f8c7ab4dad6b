/*
 * Runs the full order job in a background thread against the MySQL, Redis, Kafka and HBase
 * services. It seeds plans, sends canal-style messages, then polls Redis, output topics and HBase
 * until the expected state appears. Every code carries this run's timestamp, so data from earlier
 * runs is told apart. The ordered tests share state: the first waits for the dimension load, the
 * second exercises plan-cache updates, and the third drives orders through alarms and HBase.
 */
package cn.com.daltator.bd.flink.ec.scalper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.processor.ProcessorBuilder;
import cn.com.daltator.bd.flink.runner.FlinkRunner;
import cn.com.daltator.bd.flink.sink.HbaseSink;
import cn.com.daltator.bd.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The whole job as ScalperOrder starts it, against the services that services/start.sh brings up.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScalperOrderTest {

    /**
     * Milliseconds since the epoch; as a suffix it makes plan, shop, group and order codes unique
     * per run.
     */
    static final String RUN = String.valueOf(System.currentTimeMillis());
    // order plan 2/3/5, goods plan 5, white-list product W1, all in MySQL
    static final String SHOP = "S" + RUN;
    /**
     * Today as yyyyMMdd, part of the HBase row keys checked below.
     */
    static final String DATA_DATE = String.valueOf(DateUtils.getCurrentDate());

    static JdbcTemplate jdbc;
    static SimpleRedisTemplate redis;
    static KafkaProducer<String, String> producer;
    static Connection hbase;

    @BeforeAll
    static void startJob() throws Exception {
        jdbc = SpringContextHolder.getBean("jdbcTemplate", JdbcTemplate.class);
        redis = SpringContextHolder.getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
        // Both plans run from yesterday to ten days ahead, so they are active today.
        String sql = "insert into ec_oms_scapling_plan (plan_code,plan_name,shop_code,plan_type,plan_start_date,plan_end_date,"
                + "threshold_0,threshold_1,threshold_2) values (?,?,?,?,?,?,?,?,?)";
        jdbc.update(sql, "PO" + RUN, "order", SHOP, 1, time(-1), time(10), 2, 3, 5);
        jdbc.update(sql, "PG" + RUN, "goods", SHOP, 2, time(-1), time(10), 5, 6, 7);
        jdbc.update("insert into ec_oms_scapling_product_base (plan_code,product_code,shop_code,plan_start_date,plan_end_date) "
                + "values (?,?,?,?,?)", "PG" + RUN, "W1", SHOP, time(-1), time(10));
        // the load must drop what MySQL doesn't hold
        try (redis.clients.jedis.Jedis jedis = redis.getJedis()) {
            // The first test waits for this field to vanish as its sign that the reload ran.
            jedis.hset(Constants.DIM_EC_OMS_SCAPLING_PLAN, "stale_" + RUN, "[]");
        }

        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
        hbase = ConnectionFactory.createConnection(HBaseConfiguration.create());

        // The group id is new each run; the slot count reaches Flink's configuration through
        // FlinkRunner.
        String[] args = {"--group.id", "test_" + RUN, "--address_proc_parallel", "2", "--taskmanager.numberOfTaskSlots", "4"};
        // run blocks in env.execute, so the job gets its own daemon thread and the JVM can exit
        // after the tests; a failing job only prints its trace, so it shows up as await timeouts.
        Thread job = new Thread(() -> {
            try {
                new FlinkRunner(new ProcessorBuilder(args)).run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        job.setDaemon(true);
        job.start();
    }

    @Test
    @Order(1)
    void dimensionLoadRebuildsBothHashesAfterStart() throws Exception {
        // Allows up to 180 s for the first load; after it, each hash field holds a JSON list of
        // plans keyed shopCode_planType or shopCode_productCode.
        await(180, () -> redis.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, "stale_" + RUN) == null);
        assertEquals(List.of("PO" + RUN), planCodes(Constants.DIM_EC_OMS_SCAPLING_PLAN, SHOP + "_1"));
        assertEquals(List.of("PG" + RUN), planCodes(Constants.DIM_EC_OMS_SCAPLING_PLAN, SHOP + "_2"));
        assertEquals(List.of("PG" + RUN), planCodes(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE, SHOP + "_W1"));
    }

    @Test
    @Order(2)
    void canalMessagesUpdateThePlanCache() throws Exception {
        // A second shop keeps this test's keys apart from the seeded plans; plan() sets plan_type
        // 1, hence the _1 suffix.
        String shop = "L" + RUN;
        String key = shop + "_1";
        send(Constants.DIM_EC_OMS_SCAPLING_PLAN, "INSERT", plan("LA", shop, 2, 1, 0), plan("LB", shop, 4, 1, 0));
        await(60, () -> planCodes(Constants.DIM_EC_OMS_SCAPLING_PLAN, key).size() == 2);

        send(Constants.DIM_EC_OMS_SCAPLING_PLAN, "UPDATE", plan("LA", shop, 7, 1, 0));
        // threshold_0 in the canal row shows up as threshold0 in the cached plan.
        await(30, () -> plans(key).getJSONObject(0).getIntValue("threshold0") == 7);
        // The update replaces LA without changing the list order.
        assertEquals(List.of("LA", "LB"), planCodes(Constants.DIM_EC_OMS_SCAPLING_PLAN, key));

        // not a row change, then plan_status 0
        send(Constants.DIM_EC_OMS_SCAPLING_PLAN, "QUERY", plan("LB", shop, 9, 1, 0));
        send(Constants.DIM_EC_OMS_SCAPLING_PLAN, "UPDATE", plan("LA", shop, 7, 0, 0));
        await(30, () -> planCodes(Constants.DIM_EC_OMS_SCAPLING_PLAN, key).equals(List.of("LB")));
        // LB's threshold is still 4, so the QUERY message changed nothing.
        assertEquals(4, plans(key).getJSONObject(0).getIntValue("threshold0"));

        send(Constants.DIM_EC_OMS_SCAPLING_PLAN, "UPDATE", plan("LB", shop, 4, 1, 1));
        // With del_flag 1 the last plan goes, and the field is removed rather than left as an
        // empty list.
        await(30, () -> redis.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, key) == null);

        // A product-base row reuses the plan fields and adds product_code, giving the key shop_P1.
        JSONObject product = plan("LA", shop, 0, 1, 0);
        product.put("product_code", "P1");
        send(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE, "INSERT", product);
        await(30, () -> planCodes(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE, shop + "_P1").equals(List.of("LA")));
    }

    @Test
    @Order(3)
    void ordersRaiseAlarmsOnceAndFillHBase() throws Exception {
        // status before its order for "small", after it for the others; "notime" has no last_update_time
        JSONObject noTime = order("notime", 6, "A,B", "13800000008", "陈二", "黑龙江省", "齐齐哈尔市", "龙沙区");
        noTime.remove("last_update_time");
        send("ec_oms_order_status", "INSERT", status("small", time(0)));
        // Seven orders, all in one district, which the checks below expect under address code
        // 230202.
        send("ec_oms_order", "INSERT", noTime, order("big", 6, "A,B", "13800000001", "张三", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("small", 2, "A", "13800000002", "李四", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("white", 6, "W1", "13800000003", "王五", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("fourth", 1, "A", "13800000004", "赵六", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("masked", 6, "A,B", "138****0005", "***", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("nostatus", 6, "A,B", "13800000006", "孙七", "黑龙江省", "齐齐哈尔市", "龙沙区"),
                order("yesterday", 6, "A,B", "13800000007", "周八", "黑龙江省", "齐齐哈尔市", "龙沙区"));
        send("ec_oms_order_status", "INSERT", status("big", time(0)), status("white", time(0)), status("fourth", time(0)),
                status("masked", time(0)), status("yesterday", time(-1)));
        // Four orders count now (big, small, white, fourth), which crosses thresholds 2 and 3 of
        // the type 1 plan, so levels 0 and 1 are expected.
        await(60, () -> levels().equals(List.of(0, 1)));

        // the masked order waits for its receiver data, then counts as the fifth
        JSONObject decrypt = new JSONObject();
        decrypt.put("order_code", SHOP + "masked");
        decrypt.put("receiver_mobile_decrypted", "13912345678");
        decrypt.put("receiver_name_decrypted", "吴九");
        decrypt.put("address_decrypted", "测试路5号");
        decrypt.put("create_time", time(0));
        send("ec_oms_plat_order_decrypt_data", "INSERT", decrypt);
        // With masked the count reaches 5, the third threshold, which adds level 2.
        await(60, () -> levels().equals(List.of(0, 1, 2)));

        // big moves to another area, small only changes its receiver
        send("ec_oms_order", "UPDATE", order("big", 6, "A,B", "13800000001", "张三", "北京市", "北京市", "海淀区"),
                order("small", 2, "A", "13800000002", "郑十", "黑龙江省", "齐齐哈尔市", "龙沙区"));
        // Four messages are expected: a before record (flag 1) and an after record (flag 0) for
        // each changed order.
        await(60, () -> messages("flink_ec_scalper_address_change_order").size() == 4);
        List<String> changes = messages("flink_ec_scalper_address_change_order").stream()
                .map(m -> m.getString("orderCode").substring(SHOP.length()) + m.getIntValue("changeBeforeFlag") + m.getString("addressCode"))
                .sorted().collect(Collectors.toList());
        // Each entry is the order name, changeBeforeFlag and address code: "big0110108" is big's
        // new code and "big1230202" its old one; small's receiver change alone also yields a pair
        // with an unchanged code.
        assertEquals(List.of("big0110108", "big1230202", "small0230202", "small1230202"), changes);

        List<JSONObject> goodsAlarms = messages("flink_ec_scalper_warning_goods_order");
        // Of the six-item orders, white is spared by product W1, and those without a valid status
        // or update time are skipped, leaving big and masked.
        assertEquals(List.of("big", "masked"), goodsAlarms.stream().map(m -> m.getString("orderCode").substring(SHOP.length()))
                .sorted().collect(Collectors.toList()));
        // The alarm carries the decrypted mobile, not the masked one.
        assertEquals("13912345678", goodsAlarms.stream().filter(m -> m.getString("orderCode").endsWith("masked"))
                .findFirst().get().getString("receiverMobile"));
        // The levels are unchanged after the updates, so no level was raised a second time.
        assertEquals(List.of(0, 1, 2), levels());

        // HBase
        await(30, () -> !row("flink_ec_scalper_shop_area_order", SHOP + "_110108_" + DATA_DATE + "_" + SHOP + "big").isEmpty());
        assertTrue(row("flink_ec_scalper_shop_area_order", SHOP + "_230202_" + DATA_DATE + "_" + SHOP + "big").isEmpty());
        assertFalse(row("flink_ec_scalper_shop_area_order", SHOP + "_230202_" + DATA_DATE + "_" + SHOP + "small").isEmpty());
        for (String order : List.of("big", "small", "white", "fourth", "masked")) {
            assertEquals(SHOP, value("flink_ec_scalper_order_detail", SHOP + order, "shop_code"));
        }
        assertEquals("110108", value("flink_ec_scalper_order_detail", SHOP + "big", "address_code"));
        assertEquals("13912345678", value("flink_ec_scalper_order_detail", SHOP + "masked", "receiver_mobile"));
        assertTrue(row("flink_ec_scalper_order_detail", SHOP + "nostatus").isEmpty());
        assertTrue(row("flink_ec_scalper_order_detail", SHOP + "yesterday").isEmpty());
        assertEquals("6", value("flink_ec_scalper_warning_goods_order", SHOP + "masked", "pro_total_num"));
        assertTrue(row("flink_ec_scalper_warning_goods_order", SHOP + "white").isEmpty());
        // Shop-area alarm rows are keyed by level, one per threshold crossed; level 2 records the
        // count of 5.
        for (int level = 0; level < 3; level++) {
            assertEquals("230202", value("flink_ec_scalper_warning_shop_area", SHOP + "_230202_" + DATA_DATE + "_" + level, "address_code"));
        }
        assertEquals("5", value("flink_ec_scalper_warning_shop_area", SHOP + "_230202_" + DATA_DATE + "_2", "order_count"));
        assertTrue(row("flink_ec_scalper_order_detail", SHOP + "notime").isEmpty());

        // a later decrypt record completes the masked order's next update
        decrypt.put("receiver_mobile_decrypted", "13912340000");
        decrypt.put("receiver_name_decrypted", "钱十一");
        send("ec_oms_plat_order_decrypt_data", "INSERT", decrypt);
        // Gives the job time to take in the newer decrypt record before the order update arrives.
        Thread.sleep(5000);
        send("ec_oms_order", "UPDATE", order("masked", 7, "A,B", "138****0005", "***", "黑龙江省", "齐齐哈尔市", "龙沙区"));
        // The detail row reflects the update's item count and the newer decrypted mobile.
        await(60, () -> "7".equals(value("flink_ec_scalper_order_detail", SHOP + "masked", "pro_total_num")));
        assertEquals("13912340000", value("flink_ec_scalper_order_detail", SHOP + "masked", "receiver_mobile"));
    }

    static String time(int days) {
        // The long literal keeps days times milliseconds from overflowing int: 25 days is
        // 2,160,000,000 ms, above the int limit.
        return new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * Builds a canal row for a type 1 plan valid from yesterday to ten days ahead; all values are
     * strings.
     */
    static JSONObject plan(String planCode, String shop, int threshold0, int planStatus, int delFlag) {
        JSONObject plan = new JSONObject();
        plan.put("plan_code", planCode);
        plan.put("shop_code", shop);
        plan.put("plan_type", "1");
        plan.put("plan_start_date", time(-1));
        plan.put("plan_end_date", time(10));
        plan.put("threshold_0", String.valueOf(threshold0));
        plan.put("plan_status", String.valueOf(planStatus));
        plan.put("del_flag", String.valueOf(delFlag));
        return plan;
    }

    /**
     * Order codes are prefixed with SHOP so they are unique per run; the assertions strip the
     * prefix with substring.
     */
    static JSONObject order(String order, int proTotalNum, String proCodes, String mobile, String receiver,
                            String province, String city, String district) {
        JSONObject row = new JSONObject();
        row.put("order_code", SHOP + order);
        row.put("shop_code", SHOP);
        row.put("breed_num", "1");
        row.put("pro_total_num", String.valueOf(proTotalNum));
        row.put("order_pay_amt", "10.5");
        row.put("receiver_mobile", mobile);
        row.put("receiver_name", receiver);
        row.put("province", province);
        row.put("city", city);
        row.put("district", district);
        row.put("address", "测试路1号");
        row.put("pro_codes", proCodes);
        row.put("last_update_time", time(0));
        return row;
    }

    /**
     * Status row with order_type and handle_type fixed at 1 and the given pay time.
     */
    static JSONObject status(String order, String payTime) {
        JSONObject row = new JSONObject();
        row.put("order_code", SHOP + order);
        row.put("order_type", "1");
        row.put("handle_type", "1");
        row.put("pay_time", payTime);
        return row;
    }

    /**
     * One canal message to rt.ec_order.TABLE; a Redis key names its table.
     */
    static void send(String table, String type, JSONObject... rows) throws Exception {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("data", rows);
        // The topic takes the part after the last ':', or the whole name: "ec_oms_order" has no
        // ':', so lastIndexOf gives -1 and the topic is rt.ec_order.ec_oms_order. get() blocks
        // until Kafka acknowledges, keeping sends in order.
        producer.send(new ProducerRecord<>("rt.ec_order." + table.substring(table.lastIndexOf(':') + 1), message.toJSONString())).get();
    }

    static JSONArray plans(String key) {
        String value = redis.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, key);
        // A missing field reads as an empty list.
        return null == value ? new JSONArray() : JSON.parseArray(value);
    }

    static List<String> planCodes(String hash, String key) {
        String value = redis.hget(hash, key);
        List<String> codes = new ArrayList<>();
        if (null != value) {
            // Cached plans use camelCase keys, hence planCode.
            JSON.parseArray(value).forEach(plan -> codes.add(((JSONObject) plan).getString("planCode")));
        }
        return codes;
    }

    /**
     * The messages of this run's shop on an output topic.
     */
    static List<JSONObject> messages(String topic) {
        // No group id is set: the partition is assigned by hand, and offsets are never committed.
        Properties props = new Properties();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        List<JSONObject> result = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            // Only partition 0 is read, from its start to the end offset seen now; later messages
            // are left for the next call.
            TopicPartition partition = new TopicPartition(topic, 0);
            consumer.assign(List.of(partition));
            consumer.seekToBeginning(List.of(partition));
            long end = consumer.endOffsets(List.of(partition)).get(partition);
            while (consumer.position(partition) < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    JSONObject message = JSON.parseObject(record.value());
                    // Messages from other runs on the same topic are filtered out by shop.
                    if (SHOP.equals(message.getString("shopCode"))) {
                        result.add(message);
                    }
                }
            }
        }
        return result;
    }

    static List<Integer> levels() {
        // Returns the sorted thresholdLevel values of the shop's alarms for area 230202; a
        // repeated alarm would show up as a duplicate level.
        return messages("flink_ec_scalper_warning_shop_area").stream()
                .filter(m -> "230202".equals(m.getString("addressCode")))
                .map(m -> m.getIntValue("thresholdLevel")).sorted().collect(Collectors.toList());
    }

    static Result row(String table, String rowKey) throws Exception {
        try (Table t = hbase.getTable(TableName.valueOf(table))) {
            // A missing row gives an empty Result, which the tests check with isEmpty.
            return t.get(new Get(Bytes.toBytes(rowKey)));
        }
    }

    static String value(String table, String rowKey, String column) throws Exception {
        // Bytes.toString returns null for an absent column, so checks on missing cells fail by
        // inequality rather than by throwing.
        return Bytes.toString(row(table, rowKey).getValue(HbaseSink.FAMILY, Bytes.toBytes(column)));
    }

    static void await(int seconds, Callable<Boolean> condition) throws Exception {
        // Checks once per second, for roughly the given number of seconds in total; an exception
        // from the condition ends the wait at once.
        for (int i = 0; i < seconds; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(1000);
        }
        fail("not reached in " + seconds + " s");
    }
}
