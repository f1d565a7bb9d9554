/*
 * An in-memory OutputStream that keeps bytes in a list of byte-array chunks, so growing never
 * copies data already written. count is the total number of bytes written. flushedBytes is the
 * combined length of the chunks before the current one, so count - flushedBytes is the write
 * position inside the current chunk. Each new chunk is at least twice the size of the previous
 * one. reset rewinds to the first chunk but keeps every chunk for reuse. Callers read the data
 * back through toByteArray or writeTo, or get a SequenceInputStream over views of the chunks from
 * copyToInputStream.
 */
package cube.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChunkedByteStream
extends OutputStream {
    /**
     * Shared zero-length result returned whenever nothing has been written.
     */
    private static final byte[] EMPTY = new byte[0];
    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private int flushedBytes;
    private int bufferIndex;
    private byte[] buffer;
    private int count;

    public ChunkedByteStream() {
        this(1024);
    }

    public ChunkedByteStream(int bufferSize) {
        if (bufferSize < 0) {
            throw new IllegalArgumentException("Negative initial size: " + bufferSize);
        }
        // advanceBuffer relies on the monitor being held, and every caller of it holds the
        // monitor.
        synchronized (this) {
            this.advanceBuffer(bufferSize);
        }
    }

    // Moves to the next chunk, reusing one left over from a reset or allocating a new, at least doubled one.
    private void advanceBuffer(int bufferIndex) {
        // True only after reset, when chunks allocated earlier still follow the current one; these
        // are reused as they are, whatever their size.
        if (this.bufferIndex < this.buffers.size() - 1) {
            this.flushedBytes += this.buffer.length;
            this.buffer = this.buffers.get(++this.bufferIndex);
        } else {
            if (this.buffer == null) {
                this.flushedBytes = 0;
            } else {
                // Here bufferIndex is the parameter and holds a required total byte count, not an
                // index. Example: a full first chunk of 1024 and a call with 1025 gives max(2048,
                // 1025 - 0) = 2048 bytes.
                bufferIndex = Math.max(this.buffer.length << 1, bufferIndex - this.flushedBytes);
                this.flushedBytes += this.buffer.length;
            }
            ++this.bufferIndex;
            // On the first call from the constructor, the chunk has exactly the requested size,
            // which may be zero.
            this.buffer = new byte[bufferIndex];
            this.buffers.add(this.buffer);
        }
    }

    /**
     * Drains the given stream to its end, then wraps the chunks without copying them.
     */
    public static InputStream copyToInputStream(InputStream inputStream) throws IOException {
        ChunkedByteStream newStream = new ChunkedByteStream();
        newStream.readFrom(inputStream);
        return newStream.asInputStream();
    }

    private InputStream asInputStream() {
        int remaining = this.count;
        if (remaining == 0) {
            return new EmptyInputStream();
        }
        ArrayList<ByteArrayInputStream> buffers = new ArrayList<ByteArrayInputStream>(this.buffers.size());
        for (byte[] buffer : this.buffers) {
            // The last view is cut to the bytes actually written, and the loop stops once count is
            // covered, so spare chunks kept after reset are left out. Example: chunks of 1024 and
            // 2048 holding 1500 bytes give views of 1024 and 476 bytes.
            int length = Math.min(buffer.length, remaining);
            buffers.add(new ByteArrayInputStream(buffer, 0, length));
            if ((remaining -= length) != 0) continue;
            break;
        }
        return new SequenceInputStream(Collections.enumeration(buffers));
    }

    public synchronized int size() {
        return this.count;
    }

    public synchronized int readFrom(InputStream inputStream) throws IOException {
        int totalBytes = 0;
        int bufferOffset = this.count - this.flushedBytes;
        // If the current chunk is already full, this first read asks for zero bytes and returns 0,
        // and the check below then moves to a new chunk.
        int bytesRead = inputStream.read(this.buffer, bufferOffset, this.buffer.length - bufferOffset);
        while (bytesRead != -1) {
            totalBytes += bytesRead;
            bufferOffset += bytesRead;
            this.count += bytesRead;
            if (bufferOffset == this.buffer.length) {
                // Requesting count + 1 makes the next chunk able to hold at least one more byte.
                this.advanceBuffer(this.count + 1);
                bufferOffset = 0;
            }
            bytesRead = inputStream.read(this.buffer, bufferOffset, this.buffer.length - bufferOffset);
        }
        // Only the bytes read by this call; size() gives the running total.
        return totalBytes;
    }

    public String toStringCharset(String charsetName) throws UnsupportedEncodingException {
        // Copies all data through toByteArray before decoding.
        return new String(this.toByteArray(), charsetName);
    }

    public synchronized void writeTo(OutputStream outputStream) throws IOException {
        int remaining = this.count;
        for (byte[] buffer : this.buffers) {
            int bytesToWrite = Math.min(buffer.length, remaining);
            outputStream.write(buffer, 0, bytesToWrite);
            if ((remaining -= bytesToWrite) != 0) continue;
            break;
        }
    }

    /**
     * The chunks and their old bytes are kept; later writes overwrite them in order, and readers
     * stop at count, so stale bytes never appear.
     */
    public synchronized void reset() {
        this.count = 0;
        this.flushedBytes = 0;
        this.bufferIndex = 0;
        this.buffer = this.buffers.get(this.bufferIndex);
    }

    /**
     * Returns a new array each time, except the shared EMPTY when count is zero.
     */
    public synchronized byte[] toByteArray() {
        int remaining = this.count;
        if (remaining == 0) {
            return EMPTY;
        }
        byte[] byArray = new byte[remaining];
        int i = 0;
        for (byte[] buf : this.buffers) {
            int size = Math.min(buf.length, remaining);
            System.arraycopy(buf, 0, byArray, i, size);
            i += size;
            if ((remaining -= size) != 0) continue;
            break;
        }
        return byArray;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public String toString() {
        // Decodes with the platform default charset.
        return new String(this.toByteArray());
    }

    @Override
    public synchronized void write(int b) {
        int inBufferPos = this.count - this.flushedBytes;
        // A new chunk is taken only when a byte has to go into a full one, so the last chunk may
        // sit exactly full.
        if (inBufferPos == this.buffer.length) {
            this.advanceBuffer(this.count + 1);
            inBufferPos = 0;
        }
        this.buffer[inBufferPos] = (byte)b;
        ++this.count;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        // The final test catches int overflow of offset + length.
        if (offset < 0 || offset > bytes.length || length < 0 || offset + length > bytes.length || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        synchronized (this) {
            // Passing the final count to advanceBuffer makes a new chunk big enough for all
            // remaining bytes. Example: a full first chunk of 1024 and a 5000-byte write copy
            // nothing at first, then advanceBuffer(6024) allocates max(2048, 6024) = 6024 bytes.
            int newcount = this.count + length;
            int remaining = length;
            int inBufferPos = this.count - this.flushedBytes;
            while (remaining > 0) {
                int copyLength = Math.min(remaining, this.buffer.length - inBufferPos);
                // offset + length - remaining is the position of the first byte not yet copied.
                System.arraycopy(bytes, offset + length - remaining, this.buffer, inBufferPos, copyLength);
                remaining -= copyLength;
                // Once everything is copied the loop ends, so an exact fill does not allocate an
                // empty chunk.
                if (remaining <= 0) continue;
                this.advanceBuffer(newcount);
                inBufferPos = 0;
            }
            this.count = newcount;
        }
    }
}
