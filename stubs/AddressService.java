import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the address standardization service, which is the maker's own and can't be had here.
 * It answers a POST of {province, city, county, address, mode, concat} with the region codes of the
 * province, city and county names it was sent, looked up in regions.csv (code,name; official
 * administrative division codes). A name it doesn't know, or one outside its parent, gets "".
 * Run by services/start.sh: java -cp FASTJSON stubs/AddressService.java PORT stubs/regions.csv
 */
public class AddressService {

    public static void main(String[] args) throws Exception {
        List<String[]> regions = Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split(","))
                .collect(Collectors.toList());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String provinceCode = find(regions, request.getString("province"), "", 2);
            String cityCode = find(regions, request.getString("city"), prefix(provinceCode, 2), 4);
            String countyCode = find(regions, request.getString("county"), prefix(cityCode.isEmpty() ? provinceCode : cityCode, 4), 6);

            JSONObject response = new JSONObject();
            response.put("province_code", provinceCode);
            response.put("city_code", cityCode);
            response.put("county_code", countyCode);
            byte[] body = response.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("address service stand-in on 127.0.0.1:" + args[0] + ", " + regions.size() + " regions");
    }

    /**
     * Code of the region with this name at a level (2: province xx0000, 4: city xxxx00, 6: county)
     * whose code starts with parentPrefix; "" when none.
     */
    private static String find(List<String[]> regions, String name, String parentPrefix, int level) {
        if (name == null) {
            return "";
        }
        for (String[] region : regions) {
            String code = region[0].trim();
            if (region[1].trim().equals(name.trim()) && code.startsWith(parentPrefix) && level(code) == level) {
                return code;
            }
        }
        return "";
    }

    private static int level(String code) {
        return code.endsWith("0000") ? 2 : code.endsWith("00") ? 4 : 6;
    }

    private static String prefix(String code, int length) {
        return code.isEmpty() ? "" : code.substring(0, length);
    }
}
