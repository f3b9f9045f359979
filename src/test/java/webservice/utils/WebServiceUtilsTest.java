/*
 * Checks that cutOutXml returns the inner text of the first element whose tag is exactly the given
 * name, and returns null when there is no such element.
 */
package webservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * <p>title:WebServiceUtils.cutOutXml的测试</p>
 */
public class WebServiceUtilsTest {

    @Test
    public void cutsValueOutOfSoapAnswer() {
        String answer = "<?xml version=\"1.0\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<S:Body><ns2:addResponse xmlns:ns2=\"http://calc/\"><return>5</return></ns2:addResponse>"
                + "</S:Body></S:Envelope>";
        assertEquals("5", WebServiceUtils.cutOutXml("return", answer));
        // A prefixed name matches as written, and the result is the element's raw inner markup.
        assertEquals("<return>5</return>", WebServiceUtils.cutOutXml("ns2:addResponse", answer));
    }

    @Test
    public void matchesWholeElement() {
        // Other cases: nesting returns the outer content, <ab> is not taken for <a>, a
        // self-closing <a/> is skipped, empty content gives "", and newlines inside the tag or
        // text are kept.
        assertEquals("<a>v</a>", WebServiceUtils.cutOutXml("a", "<a><a>v</a></a>"));
        assertEquals("1", WebServiceUtils.cutOutXml("a", "<ab>0</ab><a>1</a><a>2</a>"));
        assertEquals("v", WebServiceUtils.cutOutXml("a", "<a x=\"1\"/><a>v</a>"));
        assertEquals("", WebServiceUtils.cutOutXml("a", "<a></a>"));
        assertEquals("1\n2", WebServiceUtils.cutOutXml("a", "<a\n>1\n2</a>"));
    }

    @Test
    public void missingTagGivesNull() {
        // The dot is taken literally, not as a regex wildcard.
        assertNull(WebServiceUtils.cutOutXml("a.b", "<axb>v</axb>"));
        assertNull(WebServiceUtils.cutOutXml("a", "</a><b>v</b>"));
    }
}
