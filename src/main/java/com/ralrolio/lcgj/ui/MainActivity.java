/*
 * Runs a nearby geosearch over HTTP on a background thread. The first button creates a logging
 * Handler and starts a thread that builds a NearbySearchClient and fetches the search response;
 * the second button cancels that client's request. The client is held in a field shared by the UI
 * thread and the worker, so a cancel only reaches a search whose client has already been assigned.
 * The worker posts a message to the handler when it ends, whether the fetch succeeded, failed or
 * was cancelled.
 */
package com.ralrolio.lcgj.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.UrlBuilder;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity implements View.OnClickListener,
        CloudListener {
    /**
     * Assigned on the worker thread and read by the cancel button on the UI thread; it is null
     * until the first search starts.
     */
    NearbySearchClient nearbySearch;
    Handler handler = null;
    Thread searchThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    public class NearbySearchClient {
        private DefaultHttpClient httpClient = null;
        private HttpGet request = null;
        private boolean ignoreErrors = false;

        /**
         * The connect timeout is 20 seconds and the socket read timeout is 100 seconds, both given
         * in milliseconds. The content charset is set to UTF-8.
         */
        private DefaultHttpClient createHttpClient() {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    20000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 100000);
            HttpProtocolParams.setContentCharset(httpClient.getParams(),
                    HTTP.UTF_8);
            return httpClient;
        }

        private HttpGet createGetRequest(String url, String cookie) {
            // setHeader replaces any header of the same name, so the later Connection call wins
            // and the request goes out with Connection: close. The cookie is the session id that
            // fetchBody gets from ApiService.
            HttpGet httpGet = new HttpGet(UrlBuilder.toServer(url));
            httpGet.setHeader("Connection", "Keep-Alive");
            httpGet.setHeader("Cookie", cookie);
            httpGet.setHeader("Connection", "close");
            return httpGet;
        }

        /**
         * Sends a fixed nearby-search query with a centre point, a 1000-metre radius and a
         * geotable id. It returns the response body only for HTTP 200 and returns null for any
         * other status.
         */
        private String fetchBody(String url, String params) throws Exception {
            String sessionid = ApiService.getCookie();
            String body = null;
            // The client and request are kept in fields so that cancel, running on another thread,
            // can shut them down while execute is blocked.
            httpClient = createHttpClient();
            request = createGetRequest(
                    "http://api.map.baidu.com/geosearch/v2/nearby?"
                            + "ak=YOUR_BAIDU_AK"
                            + "&location=116.503244,39.917457" // search from
                            // the center
                            // point
                            + "&radius=1000" // radius: in meters
                            + "&geotable_id=44390", // the geotable's id
                    sessionid);
            try {
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    body = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                // ignoreErrors stays false in this class, so every failure, including an abort
                // caused by cancel, is rethrown to the worker thread.
                if (!ignoreErrors) {
                    throw e;
                } else {
                    e.printStackTrace();
                }
            }
            return body;
        }

        /**
         * Shutting down the connection manager and aborting the request makes a blocked execute
         * throw. Clearing httpClient makes a second cancel do nothing.
         */
        public synchronized void cancel() throws IOException {
            if (httpClient != null && request != null) {
                httpClient.getConnectionManager().shutdown();
                request.abort();
                httpClient = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainbutton1: {
                startSearchThread(createHandler(), "", "");
                break;
            }
            case R.id.mainbutton2: {
                // nearbySearch is still null if the worker has not yet created the client. An
                // IOException from cancel is ignored.
                try {
                    if (nearbySearch != null)
                        nearbySearch.cancel();
                } catch (IOException e) {
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Both CloudListener callbacks have empty bodies.
     */
    @Override
    public void onGetDetailSearchResult(DetailSearchResult arg0, int arg1) {
    }

    @Override
    public void onGetSearchResult(CloudSearchResult arg0, int arg1) {
    }

    /**
     * Each call replaces the handler field with a new Handler bound to the calling thread's
     * looper, so it must be called on the UI thread, as onClick does. The message only produces a
     * log line.
     */
    private Handler createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("GOLF", "接收消息");
            }
        };
        return handler;
    }

    private Thread startSearchThread(final Handler handler, String latitude,
                                     String longitude) {
        searchThread = new Thread() {
            @Override
            public void run() {
                // The empty message is sent from finally, so the handler hears about every run,
                // including failures and cancellations; the fetched body is not attached.
                Message msg = new Message();
                try {
                    nearbySearch = new NearbySearchClient();
                    nearbySearch.fetchBody(null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        searchThread.start();
        return searchThread;
    }
}
