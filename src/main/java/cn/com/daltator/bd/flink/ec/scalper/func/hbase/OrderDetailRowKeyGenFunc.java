/*
 * Uses the order code alone as the order detail key, so every write for one order code lands under
 * the same key.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;

import java.io.Serializable;
import java.util.function.Function;

/**rowkey生成函数
 */
public class OrderDetailRowKeyGenFunc implements Function<OrderDetail, String>, Serializable {

    @Override
    public String apply(OrderDetail detail) {
        return detail.getOrderCode();
    }
}
