// Stand-in for Matisse's camera capture settings; the system picker offers its own sources.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
