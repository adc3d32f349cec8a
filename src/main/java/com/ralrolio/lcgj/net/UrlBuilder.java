/*
 * Static url helpers for the network code. buildUrl adds encoded query parameters for GET
 * requests. toServer moves a full url onto the host named by the lcgj.server system property,
 * which ApiService applies to every request it makes.
 */
package com.ralrolio.lcgj.net;

import android.net.Uri;

import java.util.Map;

public class UrlBuilder {

    /**
     * Appends the params to the url's query, encoded; null values are left out.
     */
    public static String buildUrl(String url, Map<String, ?> params) {
        // A null or empty map returns the url exactly as given, not re-encoded.
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    /**
     * The setting lcgj.server (a system property such as http://127.0.0.1:8080) sends every request to that
     * address, with the url's path and query kept; unset, the url is used as written.
     */
    public static String toServer(String url) {
        String server = System.getProperty("lcgj.server");
        // Only strings starting with "http" are rewritten; null or relative urls pass through
        // unchanged.
        if (server == null || server.length() == 0 || url == null || !url.startsWith("http")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        return server + rest;
    }
}
