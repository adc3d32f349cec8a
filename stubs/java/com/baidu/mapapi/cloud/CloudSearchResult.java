// Stand-in for a Baidu LBS cloud search result.
package com.baidu.mapapi.cloud;

public class CloudSearchResult {
}
