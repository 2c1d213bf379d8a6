/*
 * Finds the thumbnail file stored next to a chat image, falling back to the original path.
 */
package net.quanotec.app.yodoosaas.util;

import java.io.File;

/**
 * 聊天图片的缩略图文件
 */
public class FileUtils2 {

    /**
     * 与原图同目录、文件名前加 "th" 的缩略图，例如 /a/b.jpg 的缩略图是 /a/thb.jpg；
     * 缩略图不存在时返回原图路径
     */
    public static String getThumbnailPath(String imagePath) {
        File image = new File(imagePath);
        File thumbnail = new File(image.getParentFile(), "th" + image.getName());
        // The fallback returns the input unchanged; a found thumbnail comes back as an absolute
        // path.
        return thumbnail.exists() ? thumbnail.getAbsolutePath() : imagePath;
    }
}
