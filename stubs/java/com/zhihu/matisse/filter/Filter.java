// Stand-in for Matisse's selection filter: the system picker shows every image, so Matisse applies it to the picked files.
package com.zhihu.matisse.filter;

public abstract class Filter {
    /** Whether the picked image at this path is refused. */
    public abstract boolean refuses(String path);
}
