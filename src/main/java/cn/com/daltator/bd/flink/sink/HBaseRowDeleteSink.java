/*
 * Deletes rows instead of writing them, reusing the parent's connection handling and row-key
 * function while passing no column function.
 */
package cn.com.daltator.bd.flink.sink;

import java.util.function.Function;

import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * 按rowKeyFunc生成的行键删除hbase整行
 */
public class HBaseRowDeleteSink<T> extends HbaseSink<T> {

    public HBaseRowDeleteSink(String tableName, Function<T, String> rowKeyFunc) {
        super(tableName, rowKeyFunc, null);
    }

    @Override
    public void invoke(T value, Context context) throws Exception {
        // A Delete with only a row key removes every column in every family of that row.
        table.delete(new Delete(Bytes.toBytes(rowKeyFunc.apply(value))));
    }
}
