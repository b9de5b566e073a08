/*
 * Blocking HTTP helpers built on HttpURLConnection. Every request goes through open, which
 * rewrites the address with ApiUrls.resolve, percent-encodes spaces and non-ASCII characters
 * through encodeUrl, and sets the timeouts. get and post send the request and pass the connection
 * to readBody, which returns the UTF-8 body of a 2xx reply. Each of them disconnects in a finally
 * block and turns an IOException into null. encode and encodeQuery prepare query values, and
 * FileUtils reuses open for downloads.
 */
package app.task;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.network.ApiUrls;

/**
 * 阻塞式 HTTP 请求 (须在后台线程调用); 地址经 ApiUrls.resolve 按服务器设置换算。
 * 失败 (网络错误或非 2xx) 时返回 null。
 */
public class HttpUtils {

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 打开连接: 换算地址, 把地址中的中文等非 ASCII 字符编码
     */
    public static HttpURLConnection open(String url) throws IOException {
        // Resolution runs before encoding, so whatever address ApiUrls.resolve returns is encoded
        // as well.
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(ApiUrls.resolve(url))).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        return connection;
    }

    public static String get(String url) {
        try {
            HttpURLConnection connection = open(url);
            try {
                return readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String httpGet(String url) {
        return get(url);
    }

    /**
     * GET url + "k=v&k=v" (值经 URL 编码); url 通常以 "?" 结尾
     */
    public static String get(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // Joining examples: "…/xingzuo" becomes "…/xingzuo?sign=aries&page=1", a url like
            // "…?x=1" gets "&" before the pairs, and a url ending in "?" or "&" gets nothing
            // added.
            if (url.indexOf('?') < 0) {
                builder.append('?');
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                builder.append('&');
            }
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    builder.append('&');
                }
                first = false;
                // Pairs are appended in the map's iteration order, so a LinkedHashMap keeps the
                // caller's order. URLEncoder turns a space into "+" and other reserved characters
                // into %XX, and both survive the later encodeUrl pass unchanged because they are
                // printable ASCII.
                builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return get(builder.toString());
    }

    /**
     * POST body: 以 "{" 或 "[" 开头时按 JSON 发送, 否则按表单发送
     */
    public static String post(String url, String body) {
        try {
            HttpURLConnection connection = open(url);
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String text = body == null ? "" : body;
                String trimmed = text.trim();
                // Only the first non-blank character decides the content type; the body itself is
                // sent untrimmed.
                boolean json = trimmed.startsWith("{") || trimmed.startsWith("[");
                connection.setRequestProperty("Content-Type",
                        json ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] bytes = text.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count; a single Chinese
                // character, for example, takes three bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
                return readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // For a non-2xx status the error body is never read, and the caller sees null, just as for
        // a network failure.
        if (code / 100 != 2) {
            return null;
        }
        return FileUtils2.readString(connection.getInputStream());
    }

    public static String encode(String value) {
        try {
            // A null value becomes an empty string, so "k=" is sent rather than "k=null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 编码 query 串 "k=v&k=v" 中的每个值 (已是 %XX 形式的保持不变)
     */
    public static String encodeQuery(String query) {
        if (query == null || query.length() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Empty pairs, such as the one in "a=1&&b=2", are dropped. Keys are copied unchanged and
        // only the text after the first "=" is encoded, so "q=a b" becomes "q=a%20b".
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                builder.append(encodeUrl(pair));
            } else {
                builder.append(pair, 0, eq + 1).append(encodeUrl(pair.substring(eq + 1)));
            }
        }
        return builder.toString();
    }

    /**
     * 把空格与非 ASCII 字符按 UTF-8 编码, 其余字符不变
     */
    static String encodeUrl(String url) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Printable ASCII from '!' to '~' passes through except the six excluded characters,
            // so existing %XX sequences, "?", "&" and "=" are left alone. Spaces, control
            // characters and non-ASCII characters become %XX of their UTF-8 bytes; a space becomes
            // %20 and '{' becomes %7B.
            if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '|' && c != '{' && c != '}') {
                builder.append(c);
            } else {
                int end = i + 1;
                // A surrogate pair is encoded together as one four-byte UTF-8 sequence, and
                // setting i to end - 1 lets the loop's increment step past both halves.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                try {
                    for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                        builder.append('%').append(String.format("%02X", b & 0xff));
                    }
                } catch (UnsupportedEncodingException e) {
                    builder.append(c);
                }
                i = end - 1;
            }
        }
        return builder.toString();
    }
}
