package cn.com.daltator.bd.flink.ec.scalper.common;

/**
 *<p>功能描述：<br/>
 *定义主题<br/>
 * <p>
 */
public class Topic {

	// 源订单主题
	public static final String SOURCE_ORDER = "rt.ec_order.ec_oms_order";
	
	// 源订单状态主题
	public static final String SOURCE_ORDER_STATUS = "rt.ec_order.ec_oms_order_status";

	// 源脱敏数据主题
	public static final String SOURCE_ORDER_DECRYPT_DATA = "rt.ec_order.ec_oms_plat_order_decrypt_data";

	// 源货品主题
	public static final String SOURCE_SCAPLING_PRODUCT_BASE = "rt.ec_order.ec_oms_scapling_product_base";
	
	// 源方案主题
	public static final String SOURCE_SCAPLING_PLAN = "rt.ec_order.ec_oms_scapling_plan";

	// 货品级预警订单发Kafka
	public static final String SINK_SCALPER_GOODS_WARNING = "flink_ec_scalper_warning_goods_order";

	// 区域级预警信息写入kafka
	public static final String SINK_SCALPER_SHOP_AREA_WARNING = "flink_ec_scalper_warning_shop_area";

	//触发地址解析的订单写入kafka
	public static final String SINK_SCALPER_ADDRESS_CHANGE_ORDER = "flink_ec_scalper_address_change_order";

}
