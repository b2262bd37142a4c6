/*
 * Extends a multipart HTTP entity so every byte written while sending the body passes through a
 * counting stream that reports the running total to a listener, letting callers show upload
 * progress.
 */
package com.peltario.mobilesecurity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class KBAndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public KBAndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public KBAndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public KBAndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A fresh counter starting at zero is made on each writeTo, so a repeated write reports
        // progress from zero again.
        super.writeTo(new CountingOutputStream(outputStream, listener));
    }

    public static interface ProgressListener {
        void transferred(long num);
    }

    /**
     * FilterOutputStream's write(byte[]) delegates to the three-argument form, so all write paths
     * are counted by the two overrides here.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            // The listener gets the cumulative count, not the delta, on the writing thread after
            // every write; a null listener throws NullPointerException here.
            listener.transferred(transferred);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Overriding this form passes the whole block on at once instead of
            // FilterOutputStream's default of one byte per call.
            out.write(buffer, offset, length);
            transferred += length;
            listener.transferred(transferred);
        }
    }
}
