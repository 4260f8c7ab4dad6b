/*
 * Builds the area order count key by joining shop code, address code, data date and threshold
 * level with Constants.DELIMITER.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.hbase;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.AreaOrderCount;

import java.io.Serializable;
import java.util.function.Function;

/** "area_order_count"区域订单量表RowKey生成函数
 */
public class AreaOrderCountRowKeyGenFunc implements  Function<AreaOrderCount, String>, Serializable {

    @Override
    public String apply(AreaOrderCount areaOrderCount) {

        StringBuilder strBuf = new StringBuilder();
        //shopCode,addressCode,dataDate,thresholdLevel
        strBuf.append(areaOrderCount.getShopCode()).append(Constants.DELIMITER);
        strBuf.append(areaOrderCount.getAddressCode()).append(Constants.DELIMITER);
        strBuf.append(areaOrderCount.getDataDate()).append(Constants.DELIMITER);
        // No delimiter follows the last part. With delimiter d, shop S1, address A1, data date X
        // and level 2, the key is S1dA1dXd2; a null part is written as the text null.
        strBuf.append(areaOrderCount.getThresholdLevel());

        return strBuf.toString();
    }
}
