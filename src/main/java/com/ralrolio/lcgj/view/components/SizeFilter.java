/*
 * Photo-picker filter built on the Matisse Filter base class. Its constructor stores a minimum
 * width, a minimum height and a maximum size in bytes.
 */
package com.ralrolio.lcgj.view.components;

import com.zhihu.matisse.filter.Filter;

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
}
