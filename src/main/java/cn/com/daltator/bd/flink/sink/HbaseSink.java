/*
 * Writes each element as one HBase row: rowKeyFunc gives the key, and columnMapFunc gives the
 * column names and values. Each parallel instance opens its own connection from the HBase
 * configuration on the classpath in open and releases it in close.
 */
package cn.com.daltator.bd.flink.sink;

import java.util.Map;
import java.util.function.Function;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * 写hbase：rowKeyFunc生成行键，columnMapFunc生成列，值按UTF-8字符串写入列族info，null值不写
 */
public class HbaseSink<T> extends RichSinkFunction<T> {

    //列族
    public static final byte[] FAMILY = Bytes.toBytes("info");

    private String tableName;

    /**
     * Protected so subclasses such as HBaseRowDeleteSink can build their own mutations with it.
     */
    protected Function<T, String> rowKeyFunc;

    /**
     * May be null when a subclass overrides invoke and never calls it.
     */
    private Function<T, Map<String, String>> columnMapFunc;

    private transient Connection connection;

    protected transient Table table;

    public HbaseSink(String tableName, Function<T, String> rowKeyFunc, Function<T, Map<String, String>> columnMapFunc) {
        this.tableName = tableName;
        this.rowKeyFunc = rowKeyFunc;
        this.columnMapFunc = columnMapFunc;
    }

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        //hbase-site.xml
        connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
        table = connection.getTable(TableName.valueOf(tableName));
    }

    @Override
    public void invoke(T value, Context context) throws Exception {
        Put put = new Put(Bytes.toBytes(rowKeyFunc.apply(value)));
        // Skipping a null value leaves any earlier cell in that column untouched rather than
        // clearing it.
        for (Map.Entry<String, String> column : columnMapFunc.apply(value).entrySet()) {
            if (null != column.getValue()) {
                put.addColumn(FAMILY, Bytes.toBytes(column.getKey()), Bytes.toBytes(column.getValue()));
            }
        }
        table.put(put);
    }

    @Override
    public void close() throws Exception {
        // Either field can still be null if open threw before assigning it.
        if (null != table) {
            table.close();
        }
        // The table is closed first because it was obtained from this connection.
        if (null != connection) {
            connection.close();
        }
        super.close();
    }
}
