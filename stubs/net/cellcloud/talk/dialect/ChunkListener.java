/* Small replacement of the cellcloud talk library, written for this project: hears how the chunks given to TalkService.talk were sent. */
package net.cellcloud.talk.dialect;

public interface ChunkListener {

    void onProgress(String cellet, ChunkDialect chunk);

    void onCompleted(String cellet, ChunkDialect chunk);

    void onFailed(String cellet, ChunkDialect chunk);
}
