/*
 * Holds one joined order record with its buyer, receiver, payment and product totals, and
 * classifies it with checks on its type codes and pay time. Lombok generates accessors, equality
 * and toString.
 */
package cn.com.daltator.bd.flink.ec.scalper.pojo;

import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.utils.DateUtils;
import lombok.Data;

import java.io.Serializable;

@Data
public class OrderJoin implements Serializable {

    private OperType operType;
    private String orderCode;//订单Id
    private String shopCode;//实体店名称
    private int breedNum;//订单种类数
    private int proTotalNum;//订单商品总件数
    private String buyerNick;//买家会员Id
    private String province;//省
    private String city;//市
    private String district;//区县
    private String address;//地址
    private String receiverName;//收件人
    private String receiverMobile;//收件人手机
    private float orderPayment;//订单实付总金额
    private String proCodes;//商品Id
    private String lastUpdateTime;//最后修改时间
    private int orderType; //订单类型
    private int handleType;//是否是原始订单
    private String payTime; //支付时间

    /**
     * True only when orderType is exactly 1; any other value is not normal.
     */
    public boolean normalOrder() {
        if (orderType == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as normalOrder, applied to handleType.
     */
    public boolean originOrder() {
        if (handleType == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean orderOfToday() {
        String curDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Plain text prefix match against the current date as yyyy-MM-dd, so payTime must be
        // non-null and start in that format.
        if (payTime.startsWith(curDate)) {
            return true;
        } else {
            return false;
        }
    }
}
