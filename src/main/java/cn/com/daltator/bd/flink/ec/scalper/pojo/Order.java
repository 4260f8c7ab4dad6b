package cn.com.daltator.bd.flink.ec.scalper.pojo;

import cn.com.daltator.bd.flink.common.OperType;
import lombok.Data;

import java.io.Serializable;

/**
 * 订单
 */
@Data
public class Order implements Serializable {
    private OperType operType;
    private String orderCode;//订单编号
    private String shopCode;//店铺编号
    private int breedNum;//品种数
    private int proTotalNum;//商品数量
    private String buyerNick;//顾客昵称
    private float orderPayment;//实付金额
    private String receiverName;//收货人姓名
    private String receiverMobile;//收货人手机号
    private String province;//省
    private String city;//市
    private String district;//区县
    private String address;//详细地址
    private String proCodes;//商品编码
    private String lastUpdateTime;//最后更新时间
}
