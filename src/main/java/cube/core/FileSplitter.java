/*
 * Divides a file's length into fixed-size FileChunk ranges without reading any bytes; all chunks
 * refer to the same File.
 */
package cube.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSplitter {

    /**
     * Returns null for a null or missing file; an empty file gives an empty list. splitSize must
     * be positive, since zero throws ArithmeticException.
     */
    public static List<FileChunk> split(File file,long splitSize){
        if(file==null || !file.exists())
            return null;

        List<FileChunk> fileChunks=new ArrayList<>();

        String fileName=file.getName();
        long fileLength=file.length();
        // Example: length 2500 and splitSize 1000 give fullCount 2, remainder 500 and count 3, so
        // the chunks are [0,1000), [1000,2000) and [2000,2500).
        long fullCount=fileLength/splitSize;
        long fullLength=fullCount*splitSize;
        long remainder = fileLength-fullLength;
        long count = remainder >0 ? fullCount+1:fullCount;

        for(int i=0;i<fullCount;i++){
            FileChunk trunk=new FileChunk(i,fileName,file,splitSize*i,splitSize*(i+1),splitSize,count);
            fileChunks.add(trunk);
        }

        if(count>fullCount){
            FileChunk trunk=new FileChunk(fullCount,fileName,file,fullLength,fileLength,remainder,count);
            fileChunks.add(trunk);
        }
        return fileChunks;
    }
}
