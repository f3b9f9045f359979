/*
 * Sends a SOAP XML document by POST over HTTP or HTTPS and wraps the reply in a ResponseExample.
 * All four public send methods go through wsHttpRequest, which opens the connection in
 * getConnection, sets the method and headers in setHttpURLConnection, writes the UTF-8 body and
 * then reads the reply in readResponseData. A null SOAPAction selects the SOAP 1.2 content type; a
 * non-null one selects the SOAP 1.1 type and adds the SOAPAction header. The connect timeout and
 * the headers added through addRequestHeader belong to the instance and apply to every later call
 * made through it.
 */
package webservice.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * <p>title:webservice的调用</p>
 * <p>description:soap11和soap12的http的方式调用</p>
 */
public class WebServiceHttpConnect {
    /**
     * 连接超时的时间
     */
    private Integer connectTimeout = 10000;

    /**
     * 日志
     */
    private static final Logger LOGGER = Logger.getLogger("WebServiceHttpConnect");

    /**
     * 设置请求头的属性
     */
    private Map<String, String> requestHeader = new HashMap<>();

    public WebServiceHttpConnect() {
    }

    /**
     * 带超时时间的连接
     * @param connectTimeout 连接时间
     */
    public WebServiceHttpConnect(Integer connectTimeout) {
        // The value is passed to setConnectTimeout on each request, where 0 means no timeout. A
        // null value fails when it is unboxed, and a negative value is rejected, so either one
        // makes wsHttpRequest return null.
        this.connectTimeout = connectTimeout;
    }

    /**
     * 增加请求头
     * @param key 键
     * @param value 值
     * @return 链式
     */
    public WebServiceHttpConnect addRequestHeader(String key,String value){
        // Entries stay in the map for every later request on this instance, and a repeated key
        // keeps only its last value.
        requestHeader.put(key,value);
        return this;
    }

    /**
     * 基于HTTP协议的soap1.2的请求
     *
     * @param urlStr   url信息
     * @param soapXml  xml内容信息
     * @return 返回的xml的内容
     */
    public  ResponseExample soap12HttpSend(String urlStr, String soapXml) {
        // Passing null as SOAPAction makes the shared path send SOAP 1.2: setHttpURLConnection
        // then sends application/soap+xml and no SOAPAction header.
        return soap11HttpSend(urlStr, soapXml, null);
    }

    /**
     * <p>title:基于HTTP协议的soap1.1的请求</p>
     *
     * @param urlStr 请求地址
     * @param soapXml 发送xml
     * @param SOAPAction SOAPAction请求头,为null时按soap1.2发送
     * @return xml 封装ResponseExample
     */
    public ResponseExample soap11HttpSend(String urlStr, String soapXml, String SOAPAction) {
        return wsHttpRequest(urlStr, soapXml, SOAPAction,RequestState.WS_HTTP);
    }

    /**
     * <p>title:基于HTTPS协议的soap1.1的请求</p>
     *
     * @param urlStr 请求地址
     * @param soapXml 发送xml
     * @param SOAPAction SOAPAction请求头,为null时按soap1.2发送
     * @return xml 封装ResponseExample
     */
    public ResponseExample soap11HttpsSend(String urlStr, String soapXml, String SOAPAction) {
        return wsHttpRequest(urlStr, soapXml, SOAPAction,RequestState.WS_HTTPS);
    }

    /**
     * <p>title:基于HTTPS协议的soap1.2的请求</p>
     *
     * @param urlStr 请求地址
     * @param soapXml 发送xml
     * @return xml 封装ResponseExample
     */
    public ResponseExample soap12HttpsSend(String urlStr, String soapXml) {
        // Takes the same null-SOAPAction route as soap12HttpSend, but over the HTTPS connection
        // that getConnection builds.
        return soap11HttpsSend(urlStr, soapXml, null);
    }

    /**
     * <p>title:webService的http的请求的信息</p>
     *
     * @param urlStr 请求地址
     * @param soapXml 发送xml
     * @param SOAPAction SOAPAction请求头
     * @param state http或https的状态
     * @return 响应,出错时为null
     */
    private ResponseExample wsHttpRequest(String urlStr, String soapXml, String SOAPAction,Integer state) {
        /*定义参数*/
        OutputStream os = null;
        // Stays null unless the whole exchange completes. A caller therefore gets null for any
        // exception caught below, such as a malformed URL, a null soapXml or a failed connect.
        ResponseExample responseExample = null;

        try {
            long start = System.currentTimeMillis();
            URL url = new URL(urlStr);

            /*连接信息*/
            HttpURLConnection connection = getConnection(state, url);

            /*设置连接信息*/
            setHttpURLConnection(connection, SOAPAction);

            /*输出数据*/
            os = connection.getOutputStream();
            // getOutputStream has already opened the connection, so every header must be set
            // before it is called. The body is encoded as UTF-8 to match the charset declared in
            // the content type.
            os.write(soapXml.getBytes(StandardCharsets.UTF_8));

            /*读取响应*/
            responseExample = readResponseData(connection);
            long finish = System.currentTimeMillis();
            // The elapsed time covers parsing, connecting, uploading and reading the whole reply,
            // and it is logged only on success. For example, start 1000 and finish 1250 log 250ms.
            LOGGER.info("webService调用耗时为" + (finish - start) + "ms,请求地址:" + urlStr);
        } catch (Exception exception) {
            // Both checked and runtime failures end here and are logged rather than thrown.
            LOGGER.log(Level.WARNING, "Exception caught",exception);
        } finally {
            try {
                // os is still null when the failure happened before getOutputStream, for example
                // on a bad URL.
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "The output stream is closed abnormally");
            }
        }
        return responseExample;
    }

    /**
     * <p>title:连接</p>
     *
     * @param state 1为http,2为https
     * @param url 请求地址
     * @return 连接
     */
    private HttpURLConnection getConnection(Integer state, URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Objects.equals compares the Integer values, so only WS_HTTP takes the plain branch. Any
        // other code, null included, goes to the HTTPS branch.
        if (Objects.equals(state, RequestState.WS_HTTP)) {
            return  (HttpURLConnection)url.openConnection();
        }else {
            // The cast throws ClassCastException when an HTTPS-mode call is given an http URL;
            // wsHttpRequest catches it and returns null.
            HttpsURLConnection connection = ( HttpsURLConnection)url.openConnection();
            skipSSL(connection);
            return connection;
        }
    }

    /**
     * <p>title:读取返回的信息</p>
     *
     * @param connection 连接
     * @return 响应
     * @throws IOException
     */
    private ResponseExample readResponseData(HttpURLConnection connection) throws IOException {
        try (InputStream is = connection.getInputStream();
             InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(isr);) {
            StringBuilder sb = new StringBuilder();
            char[] temp = new char[1024];
            // Reads in 1024-character chunks until read returns -1. Only the filled length is
            // appended, so characters left over from an earlier chunk are never copied.
            for (int length; (length = br.read(temp)) != -1; ) {
                sb.append(temp, 0, length);
            }
            // The status is queried after the body is read. Any status that reaches this point
            // keeps its body, so a 202 is logged as a warning but its content is still returned.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LOGGER.log(Level.WARNING, "您或许有一处错误,错误代码:" + responseCode + "错误信息为:" + connection.getResponseMessage());
            }
            // 封装返回体
            return new ResponseExample(responseCode, sb.toString());
        } catch (IOException e) {
            // For statuses of 400 and above, getInputStream throws, so this branch returns the
            // status with the reason phrase in place of the error body, for example 500 with
            // "Internal Server Error".
            LOGGER.log(Level.WARNING, "您或许有一处错误,错误代码:" + connection.getResponseCode() + "错误信息为:" + connection.getResponseMessage());
            return new ResponseExample(connection.getResponseCode(), connection.getResponseMessage());
        }
    }

    /**
     * <p>title:设置链接的内容</p>
     *
     * @param connection 连接
     * @param SOAPAction SOAPAction请求头
     * @throws ProtocolException
     */
    private void setHttpURLConnection(HttpURLConnection connection, String SOAPAction) throws ProtocolException {
        // 设置http请求的参数
        connection.setConnectTimeout(this.connectTimeout);

        // 设置请求方法和输入输出
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        // Output has to be enabled here, or the later getOutputStream call in wsHttpRequest throws
        // ProtocolException.
        connection.setDoOutput(true);

        /*soap的版本*/
        if (SOAPAction != null) {
            // SOAP 1.1 form: text/xml, with the action sent in its own header.
            connection.setRequestProperty("content-type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", SOAPAction);
        } else {
            connection.setRequestProperty("content-type", "application/soap+xml; charset=utf-8");
        }

        /*设置请求头的参数*/
        if (!requestHeader.isEmpty()) {
            for (Map.Entry<String,String> next : requestHeader.entrySet()) {
                System.out.println(next.getKey());
                // These entries are applied after the content type, so a custom key named
                // content-type replaces the value chosen above.
                connection.setRequestProperty(next.getKey(),next.getValue());
            }
        }
    }

    /**
     * <p>title:跳过ssl的请求</p>
     * <p>description:只对本连接信任任何证书和主机名,不改动JVM的默认设置</p>
     *
     * @param connection https连接
     */
    private void skipSSL(HttpsURLConnection connection) throws NoSuchAlgorithmException, KeyManagementException {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }};
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        connection.setSSLSocketFactory(sc.getSocketFactory());
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        connection.setHostnameVerifier(allHostsValid);
    }
}
