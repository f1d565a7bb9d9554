/* Small replacement of the cellcloud talk library, written for this project: one piece of a file. On the wire its bytes are Base64 in
 * {"chunk":{"tracker","sign","total","index","num","data"}}. */
package net.cellcloud.talk.dialect;

import android.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkDialect extends Dialect {

    private final String tracker;
    private final String sign;
    private final long totalLength;
    private final int chunkIndex;
    private final int chunkNum;
    private final byte[] data;
    private int position = 0;
    private ChunkListener listener = null;

    public ChunkDialect(String tracker, String sign, long totalLength, int chunkIndex, int chunkNum, byte[] data, int length) {
        this.tracker = tracker;
        this.sign = sign;
        this.totalLength = totalLength;
        this.chunkIndex = chunkIndex;
        this.chunkNum = chunkNum;
        this.data = Arrays.copyOf(data, length);
    }

    public String getSign() {
        return this.sign;
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public int getChunkIndex() {
        return this.chunkIndex;
    }

    public int getChunkNum() {
        return this.chunkNum;
    }

    /** Copies the next bytes of this chunk into buf; -1 once all were read. */
    public synchronized int read(byte[] buf) {
        if (this.position >= this.data.length) {
            return -1;
        }
        int n = Math.min(buf.length, this.data.length - this.position);
        System.arraycopy(this.data, this.position, buf, 0, n);
        this.position += n;
        return n;
    }

    public void setListener(ChunkListener listener) {
        this.listener = listener;
    }

    public ChunkListener getListener() {
        return this.listener;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject chunk = new JSONObject();
        chunk.put("tracker", this.tracker);
        chunk.put("sign", this.sign);
        chunk.put("total", this.totalLength);
        chunk.put("index", this.chunkIndex);
        chunk.put("num", this.chunkNum);
        chunk.put("data", Base64.encodeToString(this.data, Base64.NO_WRAP));
        return new JSONObject().put("chunk", chunk);
    }

    static ChunkDialect fromChunkJSON(JSONObject chunk) throws JSONException {
        byte[] bytes = Base64.decode(chunk.getString("data"), Base64.DEFAULT);
        return new ChunkDialect(chunk.optString("tracker", null), chunk.getString("sign"), chunk.getLong("total"),
                chunk.getInt("index"), chunk.getInt("num"), bytes, bytes.length);
    }
}
