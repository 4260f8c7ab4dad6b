/*
 * Builds a Kafka string source from properties loaded once in the constructor and adds it to the
 * given Flink environment. Command-line flags can override those keys on each call.
 */
package cn.com.daltator.bd.flink.creater.source;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.connector.kafka.source.KafkaSource;
import org.apache.flink.connector.kafka.source.enumerator.initializer.OffsetsInitializer;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;

/**
 * 按kafka.properties创建字符串kafka数据源，从消费组已提交的位置开始读
 */
public class KafkaSourceCreater {

    private Properties kafkaProps = new Properties();

    public KafkaSourceCreater(InputStream kafkaPropsStream) throws IOException {
        // Loads all keys once; the stream stays open for the caller to close.
        kafkaProps.load(kafkaPropsStream);
    }

    /**
     * 命令行中与配置同名的参数覆盖配置，例如 --group.id
     */
    public DataStreamSource<String> createSource(StreamExecutionEnvironment env, String topic, String[] args) {
        ParameterTool params = ParameterTool.fromArgs(args);
        Properties props = new Properties();
        // Only keys already in the file can be overridden: with group.id=a in the file and args
        // "--group.id b", props gets b, while a flag whose key is not in the file is ignored.
        for (String key : kafkaProps.stringPropertyNames()) {
            props.setProperty(key, params.get(key, kafkaProps.getProperty(key)));
        }

        // Starts from the group's committed offsets, or from the earliest offset when the group
        // has none.
        KafkaSource<String> source = KafkaSource.<String>builder()
                .setProperties(props)
                .setTopics(topic)
                .setStartingOffsets(OffsetsInitializer.committedOffsets(OffsetResetStrategy.EARLIEST))
                .setValueOnlyDeserializer(new SimpleStringSchema())
                .build();
        return env.fromSource(source, WatermarkStrategy.noWatermarks(), topic);
    }
}
