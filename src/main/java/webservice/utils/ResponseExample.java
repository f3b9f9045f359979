/*
 * Holds the HTTP status code and the reply text of one SOAP exchange. When the reply cannot be
 * read, the text holds the status message instead of the body.
 */
package webservice.utils;

/**
 * <p>title:响应实体类</p>
 */
public class ResponseExample {

    /**
     * webService的响应码
     */
    private Integer responseCode;

    /**
     * webservice返回的内容组成的字符串
     */
    private String responseContext;

    public ResponseExample(Integer responseCode, String responseContext) {
        this.responseCode = responseCode;
        this.responseContext = responseContext;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public String getResponseContext() {
        return responseContext;
    }
}
