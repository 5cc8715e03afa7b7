/*
 * Wraps another stream so that read and skip never throw: a failure is stored and reported as end
 * of stream or as nothing skipped. Instances are pooled. obtain takes one from the shared pool or
 * creates one and sets its stream. The caller reads through it and checks getException, then calls
 * release, which clears the state and returns the instance to the pool.
 */
package unnamed;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Turns IOExceptions from read and skip into end of stream (-1) or zero bytes skipped, and keeps
 * the exception. Callers must check getException to tell a failure from a real end.
 */
class ExceptionCatchingInputStream extends InputStream {
    /**
     * Starts empty and fills as instances are released; shared by all threads.
     */
    private static final Queue<ExceptionCatchingInputStream> POOL = Util.createQueue(0);
    private InputStream wrapped;
    /**
     * Set by any failed read or skip and cleared only by release, so once a failure happens it
     * stays non-null until the instance is released.
     */
    private IOException exception;

    ExceptionCatchingInputStream() {
    }

    static ExceptionCatchingInputStream obtain(InputStream toWrap) {
        ExceptionCatchingInputStream result;
        // The pool is shared across threads, so every access synchronizes on it.
        synchronized (POOL) {
            result = POOL.poll();
        }

        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }

        // A pooled instance carries no old stream or exception because release clears both.
        result.setStream(toWrap);
        return result;
    }

    /**
     * Null means no read or skip has failed since obtain.
     */
    IOException getException() {
        return exception;
    }

    /**
     * Like the other delegating methods, this throws NullPointerException if called after release,
     * because wrapped is then null.
     */
    public int available() throws IOException {
        return wrapped.available();
    }

    public void close() throws IOException {
        // close, available, mark and reset still throw IOException as usual.
        wrapped.close();
    }

    /**
     * Does not close the wrapped stream. After release the instance may already belong to another
     * caller and must not be used.
     */
    void release() {
        exception = null;
        wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }

    }

    public void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    public boolean markSupported() {
        return wrapped.markSupported();
    }

    public int read(byte[] buffer) {
        int read;
        try {
            read = wrapped.read(buffer);
        } catch (IOException e) {
            // Only the most recent exception is kept. An earlier one is overwritten.
            exception = e;
            read = -1;
        }

        return read;
    }

    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    public long skip(long byteCount) {
        long skipped;
        try {
            skipped = wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // A failed skip reports 0 bytes, which looks the same as a skip that made no progress.
            skipped = 0L;
        }

        return skipped;
    }

    /**
     * Replaces only the stream and leaves any stored exception; obtain relies on release having
     * cleared it.
     */
    void setStream(InputStream toWrap) {
        wrapped = toWrap;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int read;
        try {
            read = wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            read = -1;
        }

        return read;
    }

    public int read() {
        int read;
        try {
            read = wrapped.read();
        } catch (IOException e) {
            exception = e;
            read = -1;
        }

        return read;
    }
}
