/*
 * Copies the active rows of ec_oms_scapling_product_base into one Redis hash so the job can check
 * whether a product is whitelisted. load groups the rows into JSON arrays of plan code and
 * validity dates under the field shopCode_productCode. queryWhiteGoods builds the same field and
 * returns true when any stored range contains the pay time. The hash is empty until load runs, and
 * each load replaces it completely.
 */
package cn.com.daltator.bd.flink.ec.scalper.dim;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.dim.IDimLoader;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.utils.DateUtils;
import cn.com.daltator.bd.utils.JedisUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

/**
 * 
 *<p>功能描述：<br/>
 * 维度加载--查询预警方案货品
 * <p>
 */
public class ScaplingProductBase implements IDimLoader{
	
	/**
	 * Exceptions are printed and swallowed, so a failed reload gives no sign to the caller.
	 */
	public void load(JdbcTemplate jdbcTemplate, SimpleRedisTemplate redisTemplate) {
	
		Jedis redis = null;
		Transaction tx = null;
		try {
			//查询ec_oms_scapling_product_base
			List<Map<String, Object>> resultList = jdbcTemplate.queryForList(Constants.SQL_SCAPLING_PRODUCT);
			Iterator<Map<String, Object>> iterator = resultList.iterator();

			redis = redisTemplate.getJedis();
			// The delete and all hsets are queued inside MULTI and applied together at exec, so
			// readers never see the hash empty partway through a reload.
			tx = redis.multi();
    		//删除key
			tx.del(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE);
			
			//key=shopCode_productCode,value:planCode,planStartDate,planEndDate
			Map<String, List<Map>> plansMap= Maps.newHashMap();
			
			Map<String, Object> eachMap;
			String planCode;
			String productCode;
			String shopCode;
			String planStartDate;
			String planEndDate;
    		
			while (iterator.hasNext()) {
    			
				eachMap = iterator.next();

				// A null column becomes the text "null" through String.valueOf and is stored as
				// that text.
				planCode = String.valueOf(eachMap.get("plan_code"));
				productCode = String.valueOf(eachMap.get("product_code"));
				shopCode = String.valueOf(eachMap.get("shop_code"));
				planStartDate = String.valueOf(eachMap.get("plan_start_date"));
				planEndDate = String.valueOf(eachMap.get("plan_end_date"));

				Map<String, Object> redisMap = Maps.newHashMap();
				redisMap.put("planCode", planCode);
				redisMap.put("planStartDate", planStartDate);
				redisMap.put("planEndDate", planEndDate);

				// 重组成新数组格式
				String key = createKey(shopCode, productCode);
				
				// Several plans that cover the same shop and product are kept together in one
				// array; for example, two plans for product 10001492 in shop 10001 both go under
				// "10001_10001492".
				if (plansMap.containsKey(key)) {
					plansMap.get(key).add(redisMap);
				} else {
					List<Map> plans = Lists.newArrayList();
					plans.add(redisMap);
					plansMap.put(key, plans);
				}
			}
			
			Iterator<String> keyIterator = plansMap.keySet().iterator();
			while(keyIterator.hasNext()) {

				String key = keyIterator.next();
				List<Map> value = plansMap.get(key);
				
				// The JSON array written here is the format that queryWhiteGoods parses.
				String jsonStr = JSON.toJSONString(value);
				System.out.println(key + ": " + jsonStr);
				tx.hset(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE, key, jsonStr);
			}
			
			// None of the queued commands take effect until this exec.
			tx.exec();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction and the connection are released on every path.
			JedisUtils.closeTransaction(tx);
			JedisUtils.close(redis);
		}
	}
	
	/**
	 * 查询商品是否为白名单
	 * 
	 * @param shopCode
	 * @param productCode
	 * @return
	 */
	public boolean queryWhiteGoods(SimpleRedisTemplate redisTemplate, String shopCode, String payTime, String productCode) throws Exception {
		
		String key = createKey(shopCode, productCode);
		String planValue = redisTemplate.hget(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE, key);
		boolean result = false;
		// An empty value or a missing field means the product is in no active plan, so the result
		// is false.
		if (StringUtils.isEmpty(planValue)) {
			return result;
		}
		
		JSONArray jsons = JSON.parseArray(planValue);
		Iterator<Object> iterator = jsons.iterator();
		if (null != iterator) {
			while (iterator.hasNext()) {
				
				JSONObject jsonObject = (JSONObject) iterator.next();
				
				String planStartDate = jsonObject.getString("planStartDate");
				String planEndDate = jsonObject.getString("planEndDate");
				// The loop stops at the first plan whose dates surround payTime; one covering plan
				// is enough to make the product whitelisted.
				if(DateUtils.after(payTime, planStartDate, Constants.DATE_FORMAT) && DateUtils.before(payTime, planEndDate, Constants.DATE_FORMAT)) {
					
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Must match the field that load writes: shop 10001 with product 10001492 gives
	 * "10001_10001492".
	 */
	private String createKey(String shopCode, String productCode) {
		return shopCode + Constants.DELIMITER + productCode;
	}

    /**
     * Manual check: reloads the hash, then prints whether one product counts as whitelisted at the
     * current time.
     */
    public static void main(String[] args) throws Exception {

    	ScaplingProductBase plan = new ScaplingProductBase();
    	SimpleRedisTemplate redisTemplate = SpringContextHolder.getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
    	JdbcTemplate jdbcTemplate = SpringContextHolder.getBean("jdbcTemplate", JdbcTemplate.class);
    	plan.load(jdbcTemplate, redisTemplate);

    	String shopCode = "10001";
    	String productCode = "10001492";
		System.out.println(plan.queryWhiteGoods(redisTemplate, shopCode, DateUtils.currentTime(), productCode));
	}
}
