package com.ralrolio.lcgj.cube.indicator;

/**
 * Position of the header and content during a pull (ultra-ptr's indicator).
 */
public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
