// Stand-in for the WeChat Pay server (api.mch.weixin.qq.com), for tests and runs on this machine.
// It takes unified orders and answers order queries; no order is ever paid unless a test's own call
// marks it paid. It listens with HTTPS on 127.0.0.1:443; the build points the host name here and
// makes its certificate (the JVM settings in pom.xml).
package wxpay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WxPayServer {
    private static WxPayServer running;

    public final List<Map<String, String>> unifiedOrders = new CopyOnWriteArrayList<>();
    public final AtomicInteger queries = new AtomicInteger();
    private final Map<String, Boolean> paid = new ConcurrentHashMap<>();

    /** Starts the server once for the JVM and returns it. */
    public static synchronized WxPayServer start() throws Exception {
        if (running == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("wxpay.keyStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            WxPayServer handler = new WxPayServer();
            server.createContext("/pay/", handler::handle);
            server.start();
            running = handler;
        }
        return running;
    }

    public void markPaid(String outTradeNo) {
        paid.put(outTradeNo, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String outTradeNo = request.get("out_trade_no");
        String reply;
        // Every other path is answered as an order query, unlike the real service, where paths
        // such as /pay/closeorder close orders.
        if (exchange.getRequestURI().getPath().equals("/pay/unifiedorder")) {
            unifiedOrders.add(request);
            paid.putIfAbsent(outTradeNo, false);
            // Always answers SUCCESS and checks no sign or merchant fields, which the real WeChat
            // Pay API verifies.
            reply = "<return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
                    + UUID.randomUUID().toString().replace("-", "") + "</prepay_id>";
        } else {
            queries.incrementAndGet();
            // Orders never placed also get NOTPAY here, where the real API answers ORDERNOTEXIST.
            reply = "<return_code>SUCCESS</return_code><trade_state>"
                    + (Boolean.TRUE.equals(paid.get(outTradeNo)) ? "SUCCESS" : "NOTPAY") + "</trade_state>";
        }
        byte[] body = ("<xml>" + reply + "</xml>").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String xml) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(xml);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }
}
