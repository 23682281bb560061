/*
 * Pairs a body stream with its declared length. It neither reads nor closes the stream, so the
 * caller is responsible for closing it.
 */
package cn.callalin.android.core.http;

import java.io.InputStream;

public class ContentStream {

    private long contentLength;
    private InputStream inputStream;

    public ContentStream(long contentLength, InputStream inputStream) {
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
