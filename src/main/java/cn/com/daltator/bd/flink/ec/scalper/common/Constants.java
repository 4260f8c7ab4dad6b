/*
 * Shared settings for the scalper-order job: the date format, the "_" delimiter used to build
 * Redis hash fields such as shopCode_planType, the side-output tag for goods-level records, and
 * the names of the temporary tables, HBase tables and Redis dimension keys. Each SQL query is
 * built by joining the flag constants below into its text, so changing a flag value also changes
 * what the queries select. WIDE_TABLE_FIELDS is computed once, when the class loads, from the
 * WideOrder class through FieldUtils. The two dimension keys end in the source table names and
 * carry the EC business value in their prefix.
 */
package cn.com.daltator.bd.flink.ec.scalper.common;

import cn.com.daltator.bd.flink.common.Business;
import cn.com.daltator.bd.flink.common.OperType;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.flink.utils.FieldUtils;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.util.OutputTag;

/**
 *<p>功能描述：<br/>
 *ec:scalper order<br/>
 * <p>
 */
public class Constants {

    //日期格式
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //字段分隔符
    public static final String DELIMITER = "_";

    //unknown
    public static final String UNKNOWN = "unknown";

    //地址处理并行度
    public static final String ADDRESS_PROC_PARALLEL_KEY = "address_proc_parallel";

    //货品维度处理的流式输出key
    public static final OutputTag<WideOrder> GOODS_PLAN_ORDER = new OutputTag("goodsPlan", TypeInformation.of(WideOrder.class));

    //货品表
	public static final String GOODS_PLAN_ORDER_TABLE = "goods_plan_order_table";

    //订单表
	public static final String ORDER_PLAN_ORDER_TABLE = "order_plan_order_table";

    //宽表字段
    public static final String WIDE_TABLE_FIELDS = FieldUtils.getFieldNames(WideOrder.class);

    //订单是否存在货品级方案标识（1：存在、0：不存在）
    public static final int GOODS_PLAN_EXIST_YES = 1;
    /**
     * Only the YES value appears in a query here: SQL_ORDER_ALARM keeps goods-table rows whose
     * goodsPlanExist equals 1.
     */
    public static final int GOODS_PLAN_EXIST_NO = 0;
    //订单是否存在订单级方案标识（1：存在、0：不存在）
    public static final int ORDER_PLAN_EXIST_YES = 1;
    /**
     * The YES value is joined into SQL_ORDER_DETAIL, SQL_AREA_ORDER_DETAIL,
     * SQL_ADDRESS_CHANGE_ORDER_DETAIL and SQL_AREA_ORDER_COUNT, and each of these keeps only rows
     * where orderPlanExist is 1.
     */
    public static final int ORDER_PLAN_EXIST_NO = 0;
    //货品是否属于白名单标识（1：白名单、0：非白名单）
    public static final int WHITE_GOODS_YES = 1;
    /**
     * SQL_ORDER_ALARM compares whiteGoodsFlag with the NO value, so whitelisted goods (flag 1) are
     * never returned as goods-level alarms, even when proTotalNum reaches goodsThreshold0.
     */
    public static final int WHITE_GOODS_NO = 0;
    // 地址是否改变标识（1：改变、0：未改变）
    public static final int ADDRESS_CHANGE_YES = 1;
    /**
     * SQL_ADDRESS_CHANGE_ORDER_DETAIL needs addressChange equal to 1 and the operType of an
     * update, so an inserted order is never selected by that query.
     */
    public static final int ADDRESS_CHANGE_NO = 0;
    // 相同订单的变更数据中，是否是最先（1：是、0：否）
    public static final int CHANGE_BEFORE_YES = 1;
    public static final int CHANGE_BEFORE_NO = 0;
    //是否删除标识（1：删除、0：未删除）
    public static final int DELETE_YES = 1;
    /**
     * SQL_ORDER_DETAIL needs deleteFlag equal to 0 and also orderCount > 0, so it leaves out
     * deleted rows and rows with a zero count.
     */
    public static final int DELETE_NO = 0;

    //查询所有订单详情
    public static final String SQL_ORDER_DETAIL = "select * from " + ORDER_PLAN_ORDER_TABLE + " where "
            + "orderPlanExist = " + ORDER_PLAN_EXIST_YES + " and deleteFlag = " + DELETE_NO + " and orderCount > 0";

    //查询订单级区域缓存的订单详情
    public static final String SQL_AREA_ORDER_DETAIL = "select * from " + ORDER_PLAN_ORDER_TABLE + " where "
            + "orderPlanExist = " + ORDER_PLAN_EXIST_YES;

    //查询地址发生变更的订单详情
    public static final String SQL_ADDRESS_CHANGE_ORDER_DETAIL = "select * from " + ORDER_PLAN_ORDER_TABLE + " where "
            + "operType = " + OperType.UPDATE.getValue() + " and orderPlanExist = " + ORDER_PLAN_EXIST_YES + " and addressChange = " + ADDRESS_CHANGE_YES;

    //查询货品级预警信息
    public static final String SQL_ORDER_ALARM = "select * from " + GOODS_PLAN_ORDER_TABLE + " where "
            + "operType = " + OperType.INSERT.getValue() + " and goodsPlanExist = " + GOODS_PLAN_EXIST_YES + " and "
            + "whiteGoodsFlag = " + WHITE_GOODS_NO + " and proTotalNum >= goodsThreshold0";

    //查询区域级订单数信息
    public static final String SQL_AREA_ORDER_COUNT = "select shopCode,addressCode,dataDate,sum(orderCount) as orderCount from "
            + ORDER_PLAN_ORDER_TABLE + " where orderPlanExist = " + ORDER_PLAN_EXIST_YES + " group by shopCode,addressCode,dataDate";

    //查询货品信息
    public static final String SQL_SCAPLING_PRODUCT = "select plan_code,product_code,shop_code,plan_start_date,plan_end_date from ec_oms_scapling_product_base "
            + "where del_flag = 0 and plan_status = 1 and plan_end_date >= current_timestamp";

    //查询方案信息
    public static final String SQL_SCAPLING_PLAN = "select plan_code,plan_name,shop_code,plan_type,plan_start_date,plan_end_date,threshold_0,threshold_1,threshold_2 from ec_oms_scapling_plan "
            + "where del_flag = 0 and plan_status = 1 and plan_end_date >= current_timestamp";

    //订单详情插入HBASE表名
    public static final String HBASE_ORDER_DETAIL = "flink_ec_scalper_order_detail";

    // 货品级预警订单写入HBASE表名
    public static final String HBASE_SCALPER_GOODS_WARNING = "flink_ec_scalper_warning_goods_order";

    // 区域级订单数写入HBASE表名
    public static final String HBASE_SHOP_AREA_ORDER = "flink_ec_scalper_shop_area_order";

    // 区域级预警信息写入HBASE表名
    public static final String HBASE_SCALPER_SHOP_AREA_WARNING = "flink_ec_scalper_warning_shop_area";

    //ec:scalping plan dim key
    public static final String DIM_EC_OMS_SCAPLING_PLAN = "realtime:dw:dim:" + Business.EC.getValue() + ":ec_oms_scapling_plan";

    //ec: scalping product dim key
    public static final String DIM_EC_OMS_SCAPLING_PRODUCT_BASE = "realtime:dw:dim:" + Business.EC.getValue() + ":ec_oms_scapling_product_base";

}
