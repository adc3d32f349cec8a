// Stand-in for Matisse's MIME types.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * Image types only; Matisse's enum also lists video types.
 */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
