/*
 * Copies the active rows of ec_oms_scapling_plan into a single Redis hash and reads them back to
 * find alarm thresholds. load groups the rows by shop and plan type and stores each group as a
 * JSON array under the field shopCode_planType. query builds the same field, parses that array and
 * returns the thresholds of the first plan whose validity period contains the given pay time.
 * query finds nothing until load has filled the hash, and each later load replaces the whole hash.
 */
package cn.com.daltator.bd.flink.ec.scalper.dim;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.dim.IDimLoader;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.PlanThreshold;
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
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.jdbc.core.JdbcTemplate;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

/**
 * 
 *<p>功能描述：<br/>
 * 维度加载--查询预警方案
 * <p>
 */
public class ScaplingPlan implements IDimLoader{
	
	/**
	 * Errors are printed and not rethrown, so a caller cannot tell whether the reload succeeded.
	 */
	public void load(JdbcTemplate jdbcTemplate, SimpleRedisTemplate redisTemplate) {

		Jedis redis = null;
		Transaction tx = null;
		try {
			//查询ec_oms_scapling_plan：只查询有效的数据
			List<Map<String, Object>> resultList = jdbcTemplate.queryForList(Constants.SQL_SCAPLING_PLAN);
			Iterator<Map<String, Object>> iterator = resultList.iterator();
			
			redis = redisTemplate.getJedis();
			// MULTI queues the delete and every later hset, and Redis applies them only at exec,
			// so other readers see either the old hash or the new one, never a half-built hash.
			tx = redis.multi();
			
			//删除key
			tx.del(Constants.DIM_EC_OMS_SCAPLING_PLAN);

			//key=shopCode_planType,value:planCode,planName,planStartDate,planEndDate,threshold0,threshold1,threshold2
			Map<String, List<Map>> plansMap= Maps.newHashMap();
			
			Map<String, Object> dbMap;
			String planCode;
			String planName;
			String shopCode;
			int planType;
			String planStartDate;
			String planEndDate;
			int threshold0;
			int threshold1;
			int threshold2;
    		
			while (iterator.hasNext()) {
    			
				dbMap = iterator.next();

				// String.valueOf turns a null column into the text "null", and that text is then
				// stored as it is.
				planCode = String.valueOf(dbMap.get("plan_code"));
				planName = String.valueOf(dbMap.get("plan_name"));
				shopCode = String.valueOf(dbMap.get("shop_code"));
				// NumberUtils.toInt returns 0 for text it cannot parse, so a missing plan_type or
				// threshold becomes 0.
				planType = NumberUtils.toInt(String.valueOf(dbMap.get("plan_type")));
				planStartDate = String.valueOf(dbMap.get("plan_start_date"));
				planEndDate = String.valueOf(dbMap.get("plan_end_date"));
				threshold0 = NumberUtils.toInt(String.valueOf(dbMap.get("threshold_0")));
				threshold1 = NumberUtils.toInt(String.valueOf(dbMap.get("threshold_1")));
				threshold2 = NumberUtils.toInt(String.valueOf(dbMap.get("threshold_2")));

				Map<String, Object> redisMap = Maps.newHashMap();
				redisMap.put("planCode", planCode);
				redisMap.put("planName", planName);
				redisMap.put("planStartDate", planStartDate);
				redisMap.put("planEndDate", planEndDate);
				redisMap.put("threshold0", threshold0);
				redisMap.put("threshold1", threshold1);
				redisMap.put("threshold2", threshold2);

				// 重组成新数组格式
				String key = createKey(shopCode, planType);
				
				// When a shop has several active plans of the same type, they all go into one
				// list, in the order the query returned them; for example, two order-level plans
				// for shop 30004 both go under field 30004_1.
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
				
				// Each hash value is a JSON array of maps, which is the shape that query parses.
				String jsonStr = JSON.toJSONString(value);
				
				System.out.println(key + ": " + jsonStr);
				tx.hset(Constants.DIM_EC_OMS_SCAPLING_PLAN, key, jsonStr);
			}
			
			// Until this exec runs, none of the queued commands reach Redis.
			tx.exec();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction and the connection are closed in the finally block, so both are
			// released on success and on failure.
			JedisUtils.closeTransaction(tx);
			JedisUtils.close(redis);
		}
	}
	
	/**
	 * 按当前时间查询阈值信息
	 * 
	 * @param shopCode
	 * @param planType
	 * @return
	 * @throws Exception
	 */
	public PlanThreshold query(SimpleRedisTemplate redisTemplate, String shopCode, int planType) throws Exception {

		// Uses the current time, formatted with the shared date pattern, as the pay time.
		String payTime = DateUtils.getCurrentDate(Constants.DATE_FORMAT);
		return query(redisTemplate, shopCode, payTime, planType);
	}
	
	/**
	 * 查询阈值信息，存在多个方案时取第一个有效期包含支付时间的方案
	 * 
	 * @param shopCode
	 * @param planType
	 * @return
	 * @throws Exception
	 */
	public PlanThreshold query(SimpleRedisTemplate redisTemplate, String shopCode, String payTime, int planType) throws Exception {
		
		String key = createKey(shopCode, planType);
		
		PlanThreshold result = null;
		String value = redisTemplate.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN, key);
		// An empty value or a missing field returns null, meaning the shop has no active plan of
		// this type.
		if (StringUtils.isEmpty(value)) {
			return result;
		}
		
		JSONArray jsons = JSON.parseArray(value);
		Iterator<Object> iterator = jsons.iterator();
		if (null != iterator) {
			
			while (iterator.hasNext()) {
				
				JSONObject jsonObject = (JSONObject) iterator.next();
				
				String planStartDate = jsonObject.getString("planStartDate");
				String planEndDate = jsonObject.getString("planEndDate");
				// Plans are checked in their stored order and the loop stops at the first one
				// whose start and end dates surround payTime, so any later plan that overlaps it
				// is ignored.
				if (DateUtils.after(payTime, planStartDate, Constants.DATE_FORMAT) && DateUtils.before(payTime, planEndDate, Constants.DATE_FORMAT)) {
					
					result = new PlanThreshold();
					result.setThreshold0(jsonObject.getIntValue("threshold0"));
					result.setThreshold1(jsonObject.getIntValue("threshold1"));
					result.setThreshold2(jsonObject.getIntValue("threshold2"));
					
					break;
				}
			}
		}
		
		// Stays null when no stored plan covers payTime.
		return result;
	}
	
	/**
	 * Must produce the same field that load writes; shopCode 30004 with planType 1 gives
	 * "30004_1".
	 */
	private String createKey(String shopCode, int planType) {
		return shopCode + Constants.DELIMITER + planType;
	}
	

    /**
     * Manual check: reloads the hash from the database with Spring-managed templates, then prints
     * the current order-level thresholds for one shop.
     */
    public static void main(String[] args) throws Exception {

    	ScaplingPlan plan = new ScaplingPlan();
    	SimpleRedisTemplate redisTemplate = SpringContextHolder.getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
    	JdbcTemplate jdbcTemplate = SpringContextHolder.getBean("jdbcTemplate", JdbcTemplate.class);
    	plan.load(jdbcTemplate, redisTemplate);
    	
    	String shopCode = "30004";
    	int planType = 1;
    	PlanThreshold result = plan.query(redisTemplate, shopCode, DateUtils.currentTime(), planType);
    	System.out.println(result);
    }
}
