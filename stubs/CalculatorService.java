/*
 * Serves an Add operation over HTTP and HTTPS on loopback, on ports given as the two arguments,
 * using the key from the test keystore. It adds the first two numbers found between any tags,
 * whatever the element names. It answers in the SOAP version chosen by the request's Content-Type,
 * or with a 500 fault when fewer than two numbers are found.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * <p>title:远程SOAP服务的替身(stand-in for a remote SOAP web service)</p>
 * <p>description:在127.0.0.1的http和https端口上提供Add操作,把请求体中的两个数相加,
 * text/xml的请求按soap1.1应答,application/soap+xml的请求按soap1.2应答,读不出两个数时应答500的fault。
 * 启动:java stubs/CalculatorService.java 8080 8443(在项目根目录,https使用测试的密钥库)</p>
 */
public class CalculatorService {
    private static final Logger LOGGER = Logger.getLogger("CalculatorService");

    private static final Pattern NUMBER = Pattern.compile(">\\s*(-?\\d+(?:\\.\\d+)?)\\s*<");

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("src/test/resources/peer.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", CalculatorService::add);
            server.start();
        }
        LOGGER.info("CalculatorService listening on 127.0.0.1:" + args[0] + " (http) and :" + args[1] + " (https)");
    }

    /**
     * <p>title:Add操作</p>
     */
    private static void add(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Matcher matcher = NUMBER.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        boolean soap12 = contentType.startsWith("application/soap+xml");

        int code = 200;
        String body;
        String a = matcher.find() ? matcher.group(1) : null;
        String b = matcher.find() ? matcher.group(1) : null;
        if (b != null) {
            body = "<AddResponse xmlns=\"http://calculator/\"><AddResult>"
                    + new BigDecimal(a).add(new BigDecimal(b)) + "</AddResult></AddResponse>";
        } else {
            code = 500;
            body = soap12
                    ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code>"
                    + "<soap:Reason><soap:Text xml:lang=\"en\">Add needs two numbers</soap:Text></soap:Reason></soap:Fault>"
                    : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Add needs two numbers</faultstring></soap:Fault>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + (soap12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/")
                + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
        byte[] reply = envelope.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (soap12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }
}
