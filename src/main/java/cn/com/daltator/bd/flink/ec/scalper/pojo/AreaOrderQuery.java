/*
 * Serializable lookup for one shop, address code and date, where Lombok generates the accessors
 * and key gives its string form.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import lombok.Data;

import java.io.Serializable;

@Data
public class AreaOrderQuery implements Serializable {
    private String shopCode;
    private String addressCode;
    private int orderCount = 1;
    private long dataDate;

    /**
     * Joins shop code, address code and date with Constants.DELIMITER, so shop A, code B and date
     * 20 give A, delimiter, B, delimiter, 20, and a null field appears as null.
     */
    public String key(){
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(shopCode).append(Constants.DELIMITER);
        strBuf.append(addressCode).append(Constants.DELIMITER);
        strBuf.append(dataDate);
        return strBuf.toString();
    }
}
