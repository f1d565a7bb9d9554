/* Small replacement of the cellcloud talk library, written for this project: receives the events of TalkService. */
package net.cellcloud.talk;

public interface TalkListener {

    void dialogue(String cellet, Primitive primitive);

    void contacted(String cellet, String tag);

    void quitted(String cellet, String tag);

    void failed(String cellet, TalkServiceFailure failure);
}
