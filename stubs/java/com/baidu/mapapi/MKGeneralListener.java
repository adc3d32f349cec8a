// Stand-in for the Baidu map SDK's general listener: the stand-in has no key or network state to report.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
