/*
 * Extracts the content of the first balanced occurrence of a named XML tag by pairing
 * regex-matched opening and closing tags with a depth counter.
 */
package webservice.utils;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceUtils {
    private static final Logger LOGGER = Logger.getLogger("WebServiceUtils");

    /**
     * 截取返回信息给的字段值，xml格式字符串中如果有多个相同标签截取只会截取第一个
     * @param tagName xml中标签名
     * @param xmlString 要截取的xml格式字符串
     * @return xml格式中标签的内容值
     */
    public static String cutOutXml(String tagName, String xmlString) {
        // 定义要匹配的正则表达式，标签名按字面匹配
        String quotedName = Pattern.quote(String.valueOf(tagName));
        // 开始标签可带属性(自闭合的除外),嵌套的同名标签按层数与结束标签配对
        String regex = "<(/?)"+quotedName+"(?:\\s[^>]*)?(?<!/)>";

        // 编译正则表达式
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(xmlString);

        // 查找匹配的内容
        int depth = 0;
        int start = 0;
        // For <a><a>x</a></a> depth goes 1, 2, 1, 0, so the outer content <a>x</a> is returned.
        while (matcher.find()) {
            if (matcher.group(1).isEmpty()) {
                // Only the outermost opening tag sets start, and closing tags seen at depth zero
                // are ignored.
                if (depth++ == 0) {
                    start = matcher.end();
                }
            } else if (depth > 0 && --depth == 0) {
                // 获取匹配的内容
                // An empty tag such as <a></a> returns "", not null.
                return xmlString.substring(start, matcher.start());
            }
        }
        // 如果没有找到匹配的内容，打印提示信息
        LOGGER.log(Level.WARNING,tagName+"标签不存在或内容为空。");
        // Also reached when the outermost tag is never closed.
        return null;
    }

}
