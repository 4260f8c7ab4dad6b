/*
 * Enriches each joined order into a WideOrder. It copies the order fields, sets dataDate to the
 * current date, and then uses the plan helpers with Redis to set three flags. These record whether
 * a goods plan exists for the shop at the pay time, whether the order is a white-listed single
 * product, and whether an order plan exists. open() must run first to create the helpers and fetch
 * the Redis template from the Spring context. Each map() call makes up to three lookups, and the
 * white-list lookup runs only when a goods plan is found.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.map;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.common.PlanType;
import cn.com.daltator.bd.flink.ec.scalper.dim.ScaplingPlan;
import cn.com.daltator.bd.flink.ec.scalper.dim.ScaplingProductBase;
import cn.com.daltator.bd.flink.ec.scalper.pojo.OrderJoin;
import cn.com.daltator.bd.flink.ec.scalper.pojo.PlanThreshold;
import cn.com.daltator.bd.flink.ec.scalper.pojo.WideOrder;
import cn.com.daltator.bd.utils.DateUtils;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.configuration.Configuration;

public class WideOrderMap extends RichMapFunction<OrderJoin, WideOrder> {

    /**
     * The transient helpers are recreated in open() on each task instead of being serialized with
     * the function.
     */
    private transient ScaplingPlan plan;

    private transient ScaplingProductBase productPlan;

    private transient SimpleRedisTemplate redisTemplate;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);

        plan = new ScaplingPlan();
        productPlan = new ScaplingProductBase();
        // Fetched by bean name, and shared by all three lookups in map().
        redisTemplate = SpringContextHolder.getBean("simpleRedisTemplate",SimpleRedisTemplate.class);
    }

    @Override
    public WideOrder map(OrderJoin orderJoin) throws Exception {

        // A new wide order is built for each record, so nothing is shared between calls.
        WideOrder wideOrder = new WideOrder();
        //操作类型
        wideOrder.setOperType(orderJoin.getOperType().getValue());
        //订单编号
        wideOrder.setOrderCode(orderJoin.getOrderCode());
        //店铺编码
        wideOrder.setShopCode(orderJoin.getShopCode());
        //品种数量
        wideOrder.setBreedNum(orderJoin.getBreedNum());
        //商品总数
        wideOrder.setProTotalNum(orderJoin.getProTotalNum());
        //顾客昵称
        wideOrder.setBuyerNick(orderJoin.getBuyerNick());
        //省
        wideOrder.setProvince(orderJoin.getProvince());
        //城市
        wideOrder.setCity(orderJoin.getCity());
        //区县
        wideOrder.setDistrict(orderJoin.getDistrict());
        //详细地址
        wideOrder.setAddress(orderJoin.getAddress());
        //收货人姓名
        wideOrder.setReceiverName(orderJoin.getReceiverName());
        //收货人电话
        wideOrder.setReceiverMobile(orderJoin.getReceiverMobile());
        //实付金额
        wideOrder.setOrderPayment(orderJoin.getOrderPayment());
        //商品编码
        wideOrder.setProCodes(orderJoin.getProCodes());
        //修改时间
        wideOrder.setLastUpdateTime(orderJoin.getLastUpdateTime());
        //付款时间
        wideOrder.setPayTime(orderJoin.getPayTime());
        //数据日期
        wideOrder.setDataDate(DateUtils.getCurrentDate());
        // The lookup uses the shop code and the pay time, so the plan that applies depends on when
        // the order was paid, not when it is processed.
        PlanThreshold goodsPlan = queryGoodsPlan(orderJoin);
        //明细计划存在
        if(null != goodsPlan) {
            wideOrder.setGoodsPlanExist(Constants.GOODS_PLAN_EXIST_YES);
            // Only threshold 0 of the goods plan is copied, and levels 1 and 2 are not carried on
            // the wide order.
            wideOrder.setGoodsThreshold0(goodsPlan.getThreshold0());
            //标记是否为白名单商品
            wideOrder.setWhiteGoodsFlag(queryWhiteGoodsExist(orderJoin));
        } else {
            // Without a goods plan the white-goods flag is set to NO with no lookup, and
            // goodsThreshold0 is left unset.
            wideOrder.setGoodsPlanExist(Constants.GOODS_PLAN_EXIST_NO);
            wideOrder.setWhiteGoodsFlag(Constants.WHITE_GOODS_NO);
        }
        //订单计划存在
        wideOrder.setOrderPlanExist(queryOrderPlanExist(orderJoin));
        // Every input yields a wide order, and the order-plan flag is set apart from the
        // goods-plan result, so an order may have both, one or neither plan.
        return wideOrder;
    }

    private PlanThreshold queryGoodsPlan(OrderJoin orderJoin) throws Exception {
        // Uses the same helper call as queryOrderPlanExist; only the plan type differs.
        return plan.query(redisTemplate, orderJoin.getShopCode(), orderJoin.getPayTime(), PlanType.GOODS.getValue());
    }

    private int queryWhiteGoodsExist(OrderJoin orderJoin) throws Exception {
        // A proCodes value with a comma lists several products, and such an order is reported as
        // not white-listed without a lookup: "P1" is checked, while "P1,P2" returns NO at once.
        // proCodes must not be null here.
        boolean exists = false;
        //订单只有一个商品时才比较是否为白名单
        if(!orderJoin.getProCodes().contains(",")) {
            // The white-list check is keyed by shop, pay time and the single product code.
            exists = productPlan.queryWhiteGoods(
                    redisTemplate, orderJoin.getShopCode(), orderJoin.getPayTime(), orderJoin.getProCodes());
        }
        if(exists) {
            return Constants.WHITE_GOODS_YES;
        }
        return Constants.WHITE_GOODS_NO;
    }

    private int queryOrderPlanExist(OrderJoin orderJoin) throws Exception {
        // Only whether a threshold exists matters here; its values are not used.
        PlanThreshold threshold = plan.query(redisTemplate, orderJoin.getShopCode(), orderJoin.getPayTime(), PlanType.ORDER.getValue());
        if(null != threshold) {
            return Constants.ORDER_PLAN_EXIST_YES;
        }
        return Constants.ORDER_PLAN_EXIST_NO;
    }
}
