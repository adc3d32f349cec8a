/*
 * Adds a params map to the base builder; T is the concrete subclass, so setParams can return it
 * for chaining.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.http.HttpClient;

import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder> extends BaseRequestBuilder<T> {
    protected Map<String, String> params;

    public RequestBuilder(HttpClient client) {
        super(client);
    }


    public T setParams(Map<String, String> params) {
        // The map is stored, not copied, so later changes by either side are visible to the other.
        this.params = params;
        // Unchecked cast that holds because each subclass passes itself as T.
        return (T) this;
    }


}
