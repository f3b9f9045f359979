/*
 * Builds an Add request from the third and fourth arguments and wraps it in both a SOAP 1.1 and a
 * SOAP 1.2 envelope. It sends each envelope to the http URL (first argument) and to the https URL
 * (second argument) through one shared connection object. For each send it prints the response
 * code and the AddResult text.
 */
import webservice.utils.ResponseExample;
import webservice.utils.WebServiceHttpConnect;
import webservice.utils.WebServiceUtils;

/**
 * <p>title:调用示例</p>
 * <p>description:向Add服务按soap1.1和soap1.2、http和https各发送一次,打印响应码和AddResult。
 * 运行:java -cp target/classes example/Example.java httpUrl httpsUrl 2 3</p>
 */
public class Example {
    public static void main(String[] args) {
        String add = "<Add xmlns=\"http://calculator/\"><a>" + args[2] + "</a><b>" + args[3] + "</b></Add>";
        String soap11 = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + add + "</soap:Body></soap:Envelope>";
        String soap12 = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + add + "</soap:Body></soap:Envelope>";
        // addRequestHeader returns the connection itself, so it chains straight onto the
        // constructor and the result can be kept.
        WebServiceHttpConnect connect = new WebServiceHttpConnect(5000).addRequestHeader("X-Caller", "Example");

        print("soap11HttpSend", connect.soap11HttpSend(args[0], soap11, "http://calculator/Add"));
        print("soap12HttpSend", connect.soap12HttpSend(args[0], soap12));
        print("soap11HttpsSend", connect.soap11HttpsSend(args[1], soap11, "http://calculator/Add"));
        print("soap12HttpsSend", connect.soap12HttpsSend(args[1], soap12));
    }

    private static void print(String name, ResponseExample response) {
        // A null response, which the tests show for a refused connection or a failed handshake,
        // prints as "null". Otherwise the code and the first AddResult text are printed, e.g. "200
        // 5" for arguments 2 and 3.
        System.out.println(name + ": " + (response == null ? null
                : response.getResponseCode() + " " + WebServiceUtils.cutOutXml("AddResult", response.getResponseContext())));
    }
}
