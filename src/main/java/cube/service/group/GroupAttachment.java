/*
 * A serializable record of a type string and an optional nested attachment of the same kind, so
 * attachments can form a chain.
 */
package cube.service.group;

import java.io.Serializable;

public class GroupAttachment implements Serializable {

    private String type;

    /**
     * Another GroupAttachment, which may itself hold one, giving a singly linked chain that ends
     * at null.
     */
    private GroupAttachment attachment;

    public GroupAttachment() {
    }

    public GroupAttachment getAttachment() {
        return attachment;
    }

    public String getType() {
        return type;
    }

    public void setAttachment(GroupAttachment attachment) {
        this.attachment = attachment;
    }

    public void setType(String type) {
        this.type = type;
    }
}
