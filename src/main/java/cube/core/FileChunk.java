/*
 * Describes one byte range of a file for chunked handling: its position among the chunks, the file
 * and its name, the start offset and exclusive end offset, the size, and the total chunk count.
 * FileSplitter builds these so that end - start equals size.
 */
package cube.core;

import java.io.File;

public class FileChunk {

    /**
     * Zero-based position, from 0 to count - 1 for chunks made by FileSplitter.
     */
    private long index;
    private String fileName;
    private File file;
    private long start;
    /**
     * Exclusive end offset. Each setter changes one field without adjusting the others, so end -
     * start == size holds only if callers keep it.
     */
    private long end;
    private long size;
    /**
     * Total number of chunks the file was split into; every chunk of one split carries the same
     * value.
     */
    private long count;

    public FileChunk(long index, String fileName, File file, long start, long end, long size, long count) {
        this.index = index;
        this.fileName = fileName;
        this.file = file;
        this.start = start;
        this.end = end;
        this.size = size;
        this.count = count;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName=fileName;
    }

    public String getFileName(){
        return fileName;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setCount(long count) {
        this.count=count;
    }


    public long getCount(){
        return count;
    }

    public File getFile() {
        return file;
    }
}
