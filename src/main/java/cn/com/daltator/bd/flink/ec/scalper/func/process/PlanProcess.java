/*
 * Keeps a Redis hash of plan definitions in step with change-log records whose canal_oper_type
 * field marks insert, update or delete. Each hash field is the shop code, the delimiter and the
 * plan type, and holds a JSON array of plan entries with code, name, dates and three thresholds.
 * Inserts and updates replace the entry with the same plan code or append one, then write the
 * whole array back; deletes drop that entry and remove the field once the array is empty. Each
 * change is a read in one MULTI followed by a write in a separate one, and nothing is emitted to
 * the collector.
 */
package cn.com.daltator.bd.flink.ec.scalper.func.process;

import cn.com.daltator.bd.common.spring.SpringContextHolder;
import cn.com.daltator.bd.common.spring.redis.SimpleRedisTemplate;
import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.utils.JedisUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.ProcessFunction;
import org.apache.flink.util.Collector;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

/**
 * 1.活动变更，刷新redis缓存
 */
public class PlanProcess extends ProcessFunction<String,String> {
    /**
     * Looked up from the Spring context in open rather than serialized with the function, hence
     * transient; it is null until open runs.
     */
    private transient SimpleRedisTemplate redisTemplate;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        this.redisTemplate = SpringContextHolder
                .getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
    }

    /**
     * 功能：实时更新活动缓存信息
     */
    @Override
    public void processElement(String planStr, Context context, Collector<String> collector) throws Exception {
        // A string that is not a JSON object throws here, outside the handlers' catch; any other
        // operation type, or a missing field, matches no branch and the record is ignored.
        String operateType = JSON.parseObject(planStr).getString("canal_oper_type");
        //编辑状态
        if("U".equals(operateType) || "I".equals(operateType)){
            this.cachePlanInfo(planStr);
        }
        //删除状态
        if("D".equals(operateType)){
            this.deletePlanInfo(planStr);
        }
    }

    /**
     * Example: shop S01 with plan type 2 gives S01, the delimiter, then 2; a null shop code
     * becomes the text null in the key.
     */
    private String createKey_plan(String shopCode,int planType){
        return shopCode + Constants.DELIMITER + planType;
    }

    private void cachePlanInfo(String planStr){
        Jedis jedis = null;
        Transaction tx = null;
        try{
            jedis = redisTemplate.getJedis();
            // The hget below is only queued inside this MULTI; its Response can be read only after
            // exec.
            tx = jedis.multi();
            JSONObject planObj = JSON.parseObject(planStr);

            String planCode = planObj.getString("plan_code");
            String planName = planObj.getString("plan_name");
            String shopCode = planObj.getString("shop_code");
            // getIntValue returns 0 for a missing field, so absent thresholds or plan type are
            // cached as 0, not null.
            int planType = planObj.getIntValue("plan_type");
            String planStartDate = planObj.getString("plan_start_date");
            String planEndDate = planObj.getString("plan_end_date");
            int threshold0 = planObj.getIntValue("threshold_0");
            int threshold1 = planObj.getIntValue("threshold_1");
            int threshold2 = planObj.getIntValue("threshold_2");


            String key = this.createKey_plan(shopCode,planType);
            ArrayList<Map> items = Lists.newArrayList();
            Response<String> response = tx.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN,key);
            tx.exec();
            // Null means the hash has no field yet for this shop and plan type.
            String redisResponse = response.get();

            if(redisResponse!=null){
                JSONArray objects = JSON.parseArray(redisResponse);
                boolean itemsContainesPlanCode = false;
                // Every cached entry is rebuilt into a new map with just these seven keys, so any
                // other field in a cached entry is not written back; each entry whose code matches
                // takes the incoming name, dates and thresholds.
                for(int i=0;i<objects.size();i++){
                    JSONObject jsonObject = objects.getJSONObject(i);
                    String planCode_redis =  jsonObject.getString("planCode");
                    String planName_redis = jsonObject.getString("planName");
                    String planStartDate_redis = jsonObject.getString("planStartDate");
                    String planEndDate_redis = jsonObject.getString("planEndDate");

                    int threshold0_redis = jsonObject.getIntValue("threshold0");
                    int threshold1_redis = jsonObject.getIntValue("threshold1");
                    int threshold2_redis = jsonObject.getIntValue("threshold2");

                    Map itemCached = Maps.newHashMap();
                    if(StringUtils.equals(planCode_redis,planCode)){
                        itemsContainesPlanCode = true;
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planName",planName);
                        itemCached.put("planStartDate",planStartDate);
                        itemCached.put("planEndDate",planEndDate);
                        itemCached.put("threshold0",threshold0);
                        itemCached.put("threshold1",threshold1);
                        itemCached.put("threshold2",threshold2);
                    }else{
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planName",planName_redis);
                        itemCached.put("planStartDate",planStartDate_redis);
                        itemCached.put("planEndDate",planEndDate_redis);
                        itemCached.put("threshold0",threshold0_redis);
                        itemCached.put("threshold1",threshold1_redis);
                        itemCached.put("threshold2",threshold2_redis);
                    }
                    items.add(itemCached);
                }
                // No match: append the new plan at the end, e.g. cached [A,B] with incoming C
                // gives [A,B,C], while incoming B gives [A,B'] in the same order.
                if(!itemsContainesPlanCode){
                    Map item = Maps.newHashMap();
                    item.put("planCode",planCode);
                    item.put("planName",planName);
                    item.put("planStartDate",planStartDate);
                    item.put("planEndDate",planEndDate);
                    item.put("threshold0",threshold0);
                    item.put("threshold1",threshold1);
                    item.put("threshold2",threshold2);
                    items.add(item);
                }
            }else{
                // No cached array: start one holding only this plan.
                Map item = Maps.newHashMap();
                item.put("planCode",planCode);
                item.put("planName",planName);
                item.put("planStartDate",planStartDate);
                item.put("planEndDate",planEndDate);
                item.put("threshold0",threshold0);
                item.put("threshold1",threshold1);
                item.put("threshold2",threshold2);
                items.add(item);
            }

            // The cache stores camelCase keys, unlike the snake_case fields of the incoming
            // record.
            String value = JSON.toJSONString(items);

            // tx is replaced by a fresh MULTI for the write; the earlier one has already been
            // executed, and finally closes only this latest one.
            tx = jedis.multi();
            tx.hset(Constants.DIM_EC_OMS_SCAPLING_PLAN,key,value);
            tx.exec();

        } catch (Exception e){
            // Any Redis or parse failure is printed and swallowed, so processElement returns
            // normally and the change is not retried.
            e.printStackTrace();
        }finally {
            // Runs on success and failure alike; tx and jedis are still null here if getJedis
            // failed.
            JedisUtils.closeTransaction(tx);
            JedisUtils.close(jedis);
        }
    }

    /**
     * Only plan_code, shop_code and plan_type are read, enough to find the hash field and the
     * entry to drop.
     */
    private void deletePlanInfo(String planStr){
        Jedis jedis = null;
        Transaction tx = null;
        try{
            jedis = redisTemplate.getJedis();
            tx = jedis.multi();
            JSONObject planObj = JSON.parseObject(planStr);

            String planCode = planObj.getString("plan_code");
            String shopCode = planObj.getString("shop_code");
            int planType = planObj.getIntValue("plan_type");

            String key = this.createKey_plan(shopCode,planType);
            ArrayList<Map> items = Lists.newArrayList();
            Response<String> response = tx.hget(Constants.DIM_EC_OMS_SCAPLING_PLAN,key);
            tx.exec();
            String redisResponse = response.get();

            // A missing hash field means there is nothing to delete, so no write is made.
            if(redisResponse!=null){
                JSONArray objects = JSON.parseArray(redisResponse);
                for(int i=0;i<objects.size();i++){
                    JSONObject jsonObject = objects.getJSONObject(i);
                    String planCode_redis =  jsonObject.getString("planCode");
                    String planName_redis = jsonObject.getString("planName");
                    String planStartDate_redis = jsonObject.getString("planStartDate");
                    String planEndDate_redis = jsonObject.getString("planEndDate");

                    int threshold0_redis = jsonObject.getIntValue("threshold0");
                    int threshold1_redis = jsonObject.getIntValue("threshold1");
                    int threshold2_redis = jsonObject.getIntValue("threshold2");

                    Map itemCached = Maps.newHashMap();
                    // Entries with a different code are kept in their order; every entry with the
                    // matching code is left out.
                    if(!StringUtils.equals(planCode_redis,planCode)){
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planName",planName_redis);
                        itemCached.put("planStartDate",planStartDate_redis);
                        itemCached.put("planEndDate",planEndDate_redis);
                        itemCached.put("threshold0",threshold0_redis);
                        itemCached.put("threshold1",threshold1_redis);
                        itemCached.put("threshold2",threshold2_redis);
                        items.add(itemCached);
                    }
                }

                String value = JSON.toJSONString(items);

                // Example: cached [A] minus A leaves an empty list, so the field is removed with
                // hdel instead of holding an empty array; cached [A,B] minus A is stored as [B].
                if(items.size()==0){
                    tx = jedis.multi();
                    tx.hdel(Constants.DIM_EC_OMS_SCAPLING_PLAN,key);
                    tx.exec();
                }else{
                    tx = jedis.multi();
                    tx.hset(Constants.DIM_EC_OMS_SCAPLING_PLAN,key,value);
                    tx.exec();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }finally {
            JedisUtils.closeTransaction(tx);
            JedisUtils.close(jedis);
        }
    }

}
