/*
 * Wraps another RequestBody so that, as OkHttp writes the body, every chunk passing through a
 * counting sink triggers ResponseHandler.onProgress with the cumulative bytes and the total
 * length. Content type and length come from the wrapped body. writeTo layers a buffered sink over
 * the counting one before delegating the real write.
 */
package com.ralrolio.lcgj.http.upload;

import com.ralrolio.lcgj.net.http.handler.ResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private ResponseHandler progressListener;
    private RequestBody requestBody;
    /**
     * Buffered sink over the counting wrapper for the current write, replaced on every writeTo.
     */
    private BufferedSink sink;


    public ProgressRequestBody(RequestBody requestBody, ResponseHandler progressListener) {

        this.progressListener = progressListener;
        this.requestBody = requestBody;
    }


    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // Each writeTo wraps the sink it is given, so a second write (a retry or a redirect) reaches
        // the new request and counts its progress from zero.
        this.sink = Okio.buffer(wrapSink(sink));

        requestBody.writeTo(this.sink);

        // Flushing pushes the bytes still held in the buffer through the counting sink, so the
        // final progress report arrives before writeTo returns.
        this.sink.flush();
    }


    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            // 当前写入字节数
            long bytesWritten = 0L;
            // 总得字节数
            long totalLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException
            {
                // Counting happens only after the downstream write succeeds; e.g. chunks of 8192
                // and 4096 bytes from a 12288-byte body report 8192/12288, then 12288/12288. If
                // contentLength returns 0, it is asked again on each chunk.
                super.write(source, byteCount);

                if (totalLength == 0) {
                    //获得contentLength的值，后续不再调用
                    totalLength = contentLength();
                }
                //增加当前写入的字节数
                bytesWritten += byteCount;
                //回调
                progressListener.onProgress(bytesWritten, totalLength);
            }
        };
    }

}
