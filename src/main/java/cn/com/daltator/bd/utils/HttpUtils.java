/*
 * Sends one POST over HttpURLConnection, reads the whole response body as text, and disconnects in
 * all cases.
 */
package cn.com.daltator.bd.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * http请求工具
 */
public class HttpUtils {

    /**
     * POST请求体，返回应答文本；headers为null时按json发送，charset为null时用UTF-8，非2xx应答抛出IOException
     */
    public static String httpPostRequest(String url, Map<String, String> headers, int timeoutSeconds, String charset, String body) throws IOException {
        // An unknown charset name throws before any connection opens.
        Charset cs = null == charset ? StandardCharsets.UTF_8 : Charset.forName(charset);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // The same limit applies to connecting and to each read; 0 means wait forever, and 5
            // gives 5000 ms.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=" + cs.name());
            if (null != headers) {
                // Caller headers are set after the JSON content type, so a Content-Type entry
                // replaces it.
                headers.forEach(conn::setRequestProperty);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(cs));
            }
            // 非2xx时getInputStream抛出IOException
            try (InputStream in = conn.getInputStream()) {
                // The response is decoded with the request charset, whatever charset the server
                // declares.
                return new String(in.readAllBytes(), cs);
            }
        } finally {
            conn.disconnect();
        }
    }
}
