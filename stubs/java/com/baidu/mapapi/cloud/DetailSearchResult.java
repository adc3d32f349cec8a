// Stand-in for a Baidu LBS cloud detail result.
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
}
