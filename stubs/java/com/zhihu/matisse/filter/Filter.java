// Stand-in for Matisse's selection filter; the system picker cannot apply it, so it is not checked.
package com.zhihu.matisse.filter;

public abstract class Filter {
}
