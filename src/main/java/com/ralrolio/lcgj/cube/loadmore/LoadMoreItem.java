/*
 * Marker type with no members, carried through every load-more listener and view callback.
 */
package com.ralrolio.lcgj.cube.loadmore;

public interface LoadMoreItem {
}
