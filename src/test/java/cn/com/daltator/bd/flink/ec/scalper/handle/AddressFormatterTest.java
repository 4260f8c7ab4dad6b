/*
 * Checks that the formatter returns the most specific code the address service finds. The district
 * code comes back when all three names match, and the city code when the district is unknown. If
 * no name matches, the result is "unknown".
 */
package cn.com.daltator.bd.flink.ec.scalper.handle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.daltator.bd.flink.ec.scalper.pojo.Address;

import org.junit.jupiter.api.Test;

/**
 * AddressFormatter against the address service stand-in that services/start.sh starts.
 */
class AddressFormatterTest {

    @Test
    void takesTheMostSpecificKnownCode() throws Exception {
        assertEquals("230202", format("黑龙江省", "齐齐哈尔市", "龙沙区"));
        assertEquals("230200", format("黑龙江省", "齐齐哈尔市", "不存在区"));
        assertEquals("unknown", format("不存在省", "不存在市", "不存在区"));
    }

    static String format(String province, String city, String district) throws Exception {
        Address address = new Address();
        address.setProvince(province);
        address.setCity(city);
        address.setDistrict(district);
        address.setAddress("测试路100号");
        return AddressFormatter.getFormatter().format(address);
    }
}
