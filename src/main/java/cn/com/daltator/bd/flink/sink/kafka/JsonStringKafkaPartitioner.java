/*
 * Parses each record as JSON, joins the chosen fields' values with underscores, and hashes the
 * result into the target topic's partitions.
 */
package cn.com.daltator.bd.flink.sink.kafka;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.flink.streaming.connectors.kafka.partitioner.FlinkKafkaPartitioner;

/**
 * 按json字段值分区，字段值相同的数据进入同一分区
 */
public class JsonStringKafkaPartitioner extends FlinkKafkaPartitioner<String> {

    private String[] jsonFields;

    public JsonStringKafkaPartitioner(String[] jsonFields) {
        this.jsonFields = jsonFields;
    }

    @Override
    public int partition(String record, byte[] key, byte[] value, String targetTopic, int[] partitions) {
        JSONObject jsonObj = JSON.parseObject(record);
        StringBuilder strBuf = new StringBuilder();
        for (String field : jsonFields) {
            // A missing field appends "null", so it still hashes consistently.
            strBuf.append(jsonObj.getString(field)).append("_");
        }
        // floorMod keeps negative hashes in range: hash -7 over 3 partitions gives index 2.
        return partitions[Math.floorMod(strBuf.toString().hashCode(), partitions.length)];
    }
}
