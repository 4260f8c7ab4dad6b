/*
 * Turns an Address into one region code by posting its province, city, district and street as JSON
 * to an HTTP address-standardization service and keeping the most specific code in the reply. A
 * single instance, created when the class is initialized, reads the service URL from
 * algorithm.properties on the classpath, and a read failure ends the JVM. format runs createBody,
 * request and parse in that order, and each step feeds the next.
 */
package cn.com.daltator.bd.flink.ec.scalper.handle;

import cn.com.daltator.bd.flink.ec.scalper.common.Constants;
import cn.com.daltator.bd.flink.ec.scalper.pojo.Address;
import cn.com.daltator.bd.utils.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.flink.api.java.utils.ParameterTool;

public class AddressFormatter {

    private String url;

    /**
     * The instance is created eagerly, so the properties file is read once, the first time the
     * class is used.
     */
    private static final AddressFormatter formatter = new AddressFormatter();

    private AddressFormatter() {
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("algorithm.properties")) {
            //读取配置文件中的参数
            ParameterTool parameterTool = ParameterTool.fromPropertiesFile(inputStream);
            url = parameterTool.get("address.url");
            System.out.println(url);
        } catch (IOException e) {
            System.out.println("请检查是否存在配置文件algorithm.properties");
            e.printStackTrace();
            System.exit(1);
        }

    }

    public static AddressFormatter getFormatter(){
        return formatter;
    }

    public String format(Address address) throws Exception {
        String body = createBody(address);
        String response = request(body);
        return parse(response);
    }

    private String createBody(Address address){
        Map<String, Object> params = Maps.newHashMap();
        params.put("province", address.getProvince());
        params.put("city", address.getCity());
        // The service's county field takes the Address district value.
        params.put("county", address.getDistrict());
        params.put("address", address.getAddress());
        params.put("mode", 2);
        params.put("concat", true);
        return JSON.toJSONString(params);
    }

    private String request(String body) throws Exception {
        String response = null;
        int i = 0;
        boolean success = false;
        Exception exp = null;
        // Makes up to 50 attempts with no pause between them, and the first success breaks out of
        // the loop.
        while (i < 50) {
            try {
                response = HttpUtils.httpPostRequest(url, null, 80, null, body);
                success = true;
                break;
            } catch (Exception e) {
                success = false;
                exp = e;
            }
            i++;
        }

        if (!success){
            System.out.println("调用地址标准化服务失败!");
            exp.printStackTrace();
            // This is reached only after all 50 attempts fail, and exp then holds the exception
            // from the last attempt, kept as the cause.
            throw new Exception("调用地址标准化服务失败", exp);
        }

        return response;
    }

    private String parse(String response) throws Exception {
        JSONObject jsonObj = JSON.parseObject(response);

        String provinceCode = jsonObj.getString("province_code");
        String cityCode = jsonObj.getString("city_code");
        String countyCode = jsonObj.getString("county_code");
        String addressCode = Constants.UNKNOWN;
        // Falls back from county to city to province code, with blanks skipped. For example, a
        // reply with an empty county_code and a city_code of c1 gives c1, and a reply with all
        // three blank gives Constants.UNKNOWN.
        if (StringUtils.isNotBlank(countyCode)) {
            addressCode = countyCode;
        }else if (StringUtils.isNotBlank(cityCode)) {
            addressCode = cityCode;
        } else if (StringUtils.isNotBlank(provinceCode)) {
            addressCode = provinceCode;
        }

        return addressCode;
    }

    /**
     * Manual check that formats one sample address and prints the resulting code, so it needs the
     * service to be reachable.
     */
    public static void main(String[] args) throws Exception{
        Address address = new Address();
        address.setProvince("黑龙江省");
        address.setCity("齐齐哈尔市");
        address.setDistrict("龙沙区");
        address.setAddress("测试路100号");
        address.setOrderCode("1");
        String addressCode = formatter.format(address);
        System.out.println(addressCode);
    }
}
