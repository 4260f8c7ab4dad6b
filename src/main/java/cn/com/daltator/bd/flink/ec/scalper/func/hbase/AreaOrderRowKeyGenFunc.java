/*
 * Builds the area order key from an order detail as shop code, address code, data date and order
 * code, joined by Constants.DELIMITER.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderDetail;

import java.io.Serializable;
import java.util.function.Function;

/**"area_order"区域订单表rowkey生成函数
 * @desc shopCode_addressCode_dataDate_orderCode
 */
public class AreaOrderRowKeyGenFunc implements Function<OrderDetail, String>, Serializable {

    @Override
    public String apply(OrderDetail detail) {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(detail.getShopCode()).append(Constants.DELIMITER);
        strBuf.append(detail.getAddressCode()).append(Constants.DELIMITER);
        strBuf.append(detail.getDataDate()).append(Constants.DELIMITER);
        // The order code comes last, so the keys of orders with the same shop, address and date
        // share a prefix and differ only in this part.
        strBuf.append(detail.getOrderCode());

        return strBuf.toString();
    }
}
