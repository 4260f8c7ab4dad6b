/*
 * Loads kafka.properties from the classpath once and builds string-valued Flink Kafka producers
 * from it, either with the connector's default partitioner or with a supplied one.
 */
package cn.com.daltator.bd.flink.sink;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Properties;

import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaProducer;
import org.apache.flink.streaming.connectors.kafka.partitioner.FlinkKafkaPartitioner;

/**
 * 按kafka.properties创建字符串kafka sink
 */
public class KafkaSinkCreater {

    private Properties kafkaProps = new Properties();

    public KafkaSinkCreater() throws IOException {
        // A missing resource yields a null stream, and Properties.load then throws
        // NullPointerException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("kafka.properties")) {
            kafkaProps.load(in);
        }
    }

    public FlinkKafkaProducer<String> create(String topic) {
        // Unlike the source creator, no command-line override is applied here.
        return new FlinkKafkaProducer<>(topic, new SimpleStringSchema(), kafkaProps);
    }

    public FlinkKafkaProducer<String> create(String topic, FlinkKafkaPartitioner<String> partitioner) {
        return new FlinkKafkaProducer<>(topic, new SimpleStringSchema(), kafkaProps, Optional.of(partitioner));
    }
}
