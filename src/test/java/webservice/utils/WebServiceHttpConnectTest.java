/*
 * Tests WebServiceHttpConnect against two loopback peers, a plain HTTP server and an HTTPS server,
 * started once for the class on ports the system chooses. Both peers use one handler, which stores
 * the last request's headers and body in static fields and answers with a fixed UTF-8 reply. Each
 * test sends first and then reads those fields. They hold only the most recent request, so a test
 * must make its assertions right after its own send. The error tests use raw server sockets
 * instead of the peers.
 */
package webservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * <p>title:WebServiceHttpConnect的测试</p>
 * <p>description:对127.0.0.1上的http和https对端发送,对端记录收到的请求并应答</p>
 */
public class WebServiceHttpConnectTest {
    /**
     * The non-ASCII text makes the body equality in assertAnswered fail unless the request is sent
     * as UTF-8.
     */
    private static final String XML = "<soap>加 2 3</soap>";
    /**
     * 应答按utf-8编码,含非ASCII字符和换行
     */
    private static final String REPLY = "<r>和\nok</r>";

    private static HttpServer http;
    private static HttpsServer https;
    /**
     * Written on the server's thread by answer and overwritten by every request; tests read them
     * after their send has returned.
     */
    private static Headers headers;
    private static String body;

    @BeforeClass
    public static void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The peer's key comes from the peer.p12 resource on the test classpath and is opened with
        // the same password used for the key manager below.
        try (InputStream in = WebServiceHttpConnectTest.class.getResourceAsStream("/peer.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the peer presents the key from peer.p12; null trust
        // managers and random source mean the JSSE defaults.
        context.init(kmf.getKeyManagers(), null, null);

        // Port 0 lets the system choose a free port; url() reads the real port back through
        // getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        // HttpsServer extends HttpServer, so one loop gives both servers the same handler on "/",
        // which also serves every subpath such as /fail.
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", WebServiceHttpConnectTest::answer);
            server.start();
        }
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * 记录请求,/fail应答500,其余应答200
     */
    private static void answer(HttpExchange exchange) throws java.io.IOException {
        headers = exchange.getRequestHeaders();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the body in 1 KB chunks until read reports no more bytes (-1).
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        byte[] reply = REPLY.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count: REPLY has 11 characters but
        // 13 bytes, because its Chinese character takes 3 bytes.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static String url(String scheme, HttpServer server) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void assertAnswered(ResponseExample response, String contentType, String soapAction) {
        assertEquals(Integer.valueOf(200), response.getResponseCode());
        // REPLY holds a newline and a non-ASCII character, so this checks that the content is
        // decoded as UTF-8 and its line break is kept.
        assertEquals(REPLY, response.getResponseContext());
        assertEquals(XML, body);
        assertEquals(contentType, headers.getFirst("Content-Type"));
        // The SOAP 1.1 tests expect the given action here, while the SOAP 1.2 tests pass null: no
        // SOAPAction header is sent for 1.2.
        assertEquals(soapAction, headers.getFirst("SOAPAction"));
    }

    @Test
    public void soap11HttpSend() {
        ResponseExample response = new WebServiceHttpConnect().soap11HttpSend(url("http", http), XML, "urn:add");
        assertAnswered(response, "text/xml; charset=utf-8", "urn:add");
    }

    @Test
    public void soap12HttpSend() {
        ResponseExample response = new WebServiceHttpConnect().soap12HttpSend(url("http", http), XML);
        assertAnswered(response, "application/soap+xml; charset=utf-8", null);
    }

    @Test
    public void soap11HttpsSend() {
        ResponseExample response = new WebServiceHttpConnect().soap11HttpsSend(url("https", https), XML, "urn:add");
        assertAnswered(response, "text/xml; charset=utf-8", "urn:add");
        // 只有本类的连接信任任何证书,其它https连接照常校验
        assertThrows(SSLHandshakeException.class, () -> new URL(url("https", https)).openConnection().getInputStream());
    }

    @Test
    public void soap12HttpsSend() {
        ResponseExample response = new WebServiceHttpConnect().soap12HttpsSend(url("https", https), XML);
        assertAnswered(response, "application/soap+xml; charset=utf-8", null);
    }

    @Test
    public void addRequestHeader() {
        // Both headers reaching the peer shows that a second addRequestHeader call adds a header
        // rather than replacing the first.
        new WebServiceHttpConnect().addRequestHeader("X-One", "1").addRequestHeader("X-Two", "2")
                .soap12HttpSend(url("http", http), XML);
        assertEquals("1", headers.getFirst("X-One"));
        assertEquals("2", headers.getFirst("X-Two"));
    }

    @Test
    public void connectTimeout() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Backlog 1, with two sockets connected but never accepted, leaves the listener no room
        // for the send's connection. The send must then end by its own 500 limit and return null.
        try (ServerSocket full = new ServerSocket(0, 1, loopback);
             Socket first = new Socket(loopback, full.getLocalPort());
             Socket second = new Socket(loopback, full.getLocalPort())) {
            long start = System.currentTimeMillis();
            assertNull(new WebServiceHttpConnect(500).soap12HttpSend("http://127.0.0.1:" + full.getLocalPort(), XML));
            // The 5 s bound leaves a margin over the 500 ms given to the constructor while still
            // catching a send that waits on without a limit.
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
    }

    @Test
    public void errors() throws Exception {
        // A 500 answer still yields a response object. The peer wrote REPLY, yet the expected
        // content is the status reason phrase, so for this error code the class returns that
        // phrase.
        ResponseExample failed = new WebServiceHttpConnect().soap12HttpSend(url("http", http) + "fail", XML);
        assertEquals(Integer.valueOf(500), failed.getResponseCode());
        assertEquals("Internal Server Error", failed.getResponseContext());

        int closed;
        // Binding a socket and closing it at once gives a port with nothing listening, so the
        // send's connect is refused and it returns null.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        assertNull(new WebServiceHttpConnect().soap12HttpSend("http://127.0.0.1:" + closed, XML));
        // An https send to the plain HTTP peer fails during the handshake and also returns null
        // rather than throwing.
        assertNull(new WebServiceHttpConnect().soap12HttpsSend(url("http", http), XML));
    }
}
