/*
 * Mirrors a product-to-plan table into a Redis hash, driven by change-log records whose
 * canal_oper_type field marks insert, update or delete. Each hash field is the shop code, the
 * delimiter and the product code, and holds a JSON array with one entry per plan the product is
 * in, each carrying plan code, start date and end date. Inserts and updates replace or append the
 * entry for their plan code; deletes remove it and drop the field when the array empties. Each
 * change reads the array in one MULTI and writes it back in another, and nothing is emitted.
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
 * 1.刷货刷单中间表变更，刷新redis缓存
 */
public class ProductBaseProcess extends ProcessFunction<String,String> {
    /**
     * Taken from the Spring context in open instead of being serialized, hence transient; null
     * until open runs.
     */
    private transient SimpleRedisTemplate redisTemplate;

    @Override
    public void open(Configuration parameters) throws Exception {
        super.open(parameters);
        this.redisTemplate = SpringContextHolder
                .getBean("simpleRedisTemplate", SimpleRedisTemplate.class);
    }

    /**
     * 功能：实时更新刷货刷单中间表缓存信息
     */
    @Override
    public void processElement(String productBaseStr, Context context, Collector<String> collector) throws Exception {
        // Non-JSON input throws here, outside the handlers' catch; unknown or missing operation
        // types are ignored.
        String operateType = JSON.parseObject(productBaseStr).getString("canal_oper_type");
        //编辑状态
        if("U".equals(operateType) || "I".equals(operateType)){
            this.cacheProductBaseInfo(productBaseStr);
        }
        //删除状态
        if("D".equals(operateType)){
            this.deleteProductBaseInfo(productBaseStr);
        }
    }

    private void cacheProductBaseInfo(String productBaseStr){
        Jedis jedis = null;
        Transaction tx = null;
        try{
            jedis = redisTemplate.getJedis();
            // hget is only queued in this MULTI; response.get works only after exec.
            tx = jedis.multi();
            JSONObject productBase = JSON.parseObject(productBaseStr);

            String planCode = productBase.getString("plan_code");
            String productCode = productBase.getString("product_code");
            String shopCode = productBase.getString("shop_code");
            String planStartDate = productBase.getString("plan_start_date");
            String planEndDate = productBase.getString("plan_end_date");

            String key = this.createKey_product(shopCode,productCode);
            ArrayList<Map> items = Lists.newArrayList();
            Response<String> response = tx.hget(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE,key);
            tx.exec();
            // Null means this product has no cached plans yet for the shop.
            String redisResponse = response.get();

            if(redisResponse!=null){
                JSONArray objects = JSON.parseArray(redisResponse);
                boolean itemsContainesPlanCode = false;
                // Each cached entry is rebuilt with only planCode and the two dates, so extra
                // cached fields are not written back; a matching code takes the incoming dates.
                for(int i=0;i<objects.size();i++){
                    JSONObject jsonObject = objects.getJSONObject(i);
                    String planCode_redis =  jsonObject.getString("planCode");
                    String planStartDate_redis = jsonObject.getString("planStartDate");
                    String planEndDate_redis = jsonObject.getString("planEndDate");

                    Map itemCached = Maps.newHashMap();
                    if(StringUtils.equals(planCode_redis,planCode)){
                        itemsContainesPlanCode = true;
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planStartDate",planStartDate);
                        itemCached.put("planEndDate",planEndDate);
                    }else{
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planStartDate",planStartDate_redis);
                        itemCached.put("planEndDate",planEndDate_redis);
                    }
                    items.add(itemCached);
                }
                // No match: append, e.g. a product cached in plan [X] that gets a change for Y
                // becomes [X,Y]; a date change for X rewrites X in place.
                if(!itemsContainesPlanCode){
                    Map item = Maps.newHashMap();
                    item.put("planCode",planCode);
                    item.put("planStartDate",planStartDate);
                    item.put("planEndDate",planEndDate);
                    items.add(item);
                }
            }else{
                // No cached array: the product starts with this single plan.
                Map item = Maps.newHashMap();
                item.put("planCode",planCode);
                item.put("planStartDate",planStartDate);
                item.put("planEndDate",planEndDate);
                items.add(item);
            }

            String value = JSON.toJSONString(items);

            // A fresh MULTI replaces the executed read transaction; finally closes only this one.
            tx = jedis.multi();
            tx.hset(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE,key,value);
            tx.exec();

        } catch (Exception e){
            // Failures are printed and swallowed, so the record is not retried.
            e.printStackTrace();
        }finally {
            // Runs on every path; tx and jedis are still null if getJedis failed.
            JedisUtils.closeTransaction(tx);
            JedisUtils.close(jedis);
        }
    }

    /**
     * Needs only plan, product and shop code to find the field and the entry to remove.
     */
    private void deleteProductBaseInfo(String productBaseStr){
        Jedis jedis = null;
        Transaction tx = null;
        try{
            jedis = redisTemplate.getJedis();
            tx = jedis.multi();
            JSONObject productBase = JSON.parseObject(productBaseStr);

            String planCode = productBase.getString("plan_code");
            String productCode = productBase.getString("product_code");
            String shopCode = productBase.getString("shop_code");

            String key = this.createKey_product(shopCode,productCode);
            ArrayList<Map> items = Lists.newArrayList();
            Response<String> response = tx.hget(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE,key);
            tx.exec();
            String redisResponse = response.get();

            // No cached field means nothing to remove and no write.
            if(redisResponse!=null){
                JSONArray objects = JSON.parseArray(redisResponse);
                for(int i=0;i<objects.size();i++){
                    JSONObject jsonObject = objects.getJSONObject(i);
                    String planCode_redis =  jsonObject.getString("planCode");
                    String planStartDate_redis = jsonObject.getString("planStartDate");
                    String planEndDate_redis = jsonObject.getString("planEndDate");

                    Map itemCached = Maps.newHashMap();
                    // Keeps entries of other plans in order; every entry with the deleted plan
                    // code is dropped.
                    if(!StringUtils.equals(planCode_redis,planCode)){
                        itemCached.put("planCode",planCode_redis);
                        itemCached.put("planStartDate",planStartDate_redis);
                        itemCached.put("planEndDate",planEndDate_redis);
                        items.add(itemCached);
                    }
                }

                String value = JSON.toJSONString(items);

                // Example: [X] minus X is empty, so the field is deleted with hdel; [X,Y] minus X
                // is stored as [Y].
                if(items.size()==0){
                    tx = jedis.multi();
                    tx.hdel(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE,key);
                    tx.exec();
                }else{
                    tx = jedis.multi();
                    tx.hset(Constants.DIM_EC_OMS_SCAPLING_PRODUCT_BASE,key,value);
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

    /**
     * Example: shop S01 and product P9 give S01, the delimiter, then P9; a null code becomes the
     * text null in the key.
     */
    private String createKey_product(String shopCode,String productCode){
        return shopCode + Constants.DELIMITER + productCode;
    }
}
