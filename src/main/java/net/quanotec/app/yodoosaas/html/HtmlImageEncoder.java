/*
 * Rewrites HTML so that every img tag is wrapped in a link to an imagepreview scheme. The link
 * carries the tag's zero-based position and a URL-encoded JSON list of all image sources found by
 * NetworkUtil.parseImages.
 */
package net.quanotec.app.yodoosaas.html;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

/**
 * 在ihtml4带图片时，原生对ihtml图片的处理
 * 由于点击图片需要在原生页面透传所有图片来进行预览，故需要在图片的html链接上添加当前图片对应的索引以及本页面所有图片
 */
public class HtmlImageEncoder {

    /**
     * The arguments are %1 the image index, %2 the encoded source list and %3 the original img
     * tag.
     */
    private static final String IMAGE_TEMPLATE
            = new StringBuffer("<a href=\"imagepreview://net.quanotec.app.yodoosaas?")
            .append("currentPosition")
            .append("=%1$s&")
            .append("PATHS")
            .append("=%2$s\">%3$s</a>")
            .toString();

    public static String encodeImages(String html) {
        String imagesStr = JsonUtil.toJson(NetworkUtil.parseImages(html));
        try {
            // If encoding fails, the raw JSON text goes into the link.
            imagesStr = URLEncoder.encode(imagesStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Case-sensitive; matches an img tag with any attributes, up to the first closing bracket.
        Pattern p = Pattern.compile("<\\s*img\\s+([^>]*)\\s*>");
        Matcher m = p.matcher(html);
        int index = 0;
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String oldChildValue = m.group();
            // For two images, the first gets currentPosition=0 and the second 1, and both carry
            // the same PATHS value.
            String newChildValue = String.format(IMAGE_TEMPLATE, index, imagesStr, oldChildValue);
            // Each match is replaced in place, so identical img tags each keep their own index.
            m.appendReplacement(sb, Matcher.quoteReplacement(newChildValue));
            index++;
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
