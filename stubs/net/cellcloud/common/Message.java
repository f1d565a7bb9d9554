/* Small replacement of the cellcloud talk library, written for this project: the bytes of one datagram. */
package net.cellcloud.common;

import java.nio.charset.Charset;

public class Message {

    final byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    public String getAsString() {
        return new String(this.data, Charset.forName("UTF-8"));
    }
}
