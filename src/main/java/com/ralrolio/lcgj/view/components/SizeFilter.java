package com.ralrolio.lcgj.view.components;

import android.graphics.BitmapFactory;

import com.zhihu.matisse.filter.Filter;

import java.io.File;

/**
 * A photo picker filter: pictures smaller than minWidth x minHeight or larger than maxSize bytes
 * are refused.
 */
public class SizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public SizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    public boolean refuses(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth < minWidth || options.outHeight < minHeight || new File(path).length() > maxSize;
    }
}
