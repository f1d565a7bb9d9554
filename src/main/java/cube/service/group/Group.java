/*
 * Holds a group's identity, founder, creation time and three member lists (masters, members,
 * guests), plus an open flag, a linked Conference and attachments keyed by type. The full
 * constructor fills every field except the conference, which is set later through setConference.
 * Lists pass in and out as the same references, so callers and the group share them.
 */
package cube.service.group;

import cube.service.conference.Conference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Group implements Serializable {

    private static final long serialVersionUID = -2046028498702677348L;

    private String groupId;

    private String displayName;

    private String founder;

    private long createdTime;

    private ArrayList<String> masters;

    private ArrayList<String> members;

    private ArrayList<String> guests;

    private boolean isOpen = false;

    private Conference conference;

    /**
     * Keyed by each attachment's getType(), so a group holds at most one attachment per type.
     */
    private HashMap<String, GroupAttachment> attachments = new HashMap<>();

    /**
     * Leaves founder null, createdTime 0 and the three lists null until the list setters are
     * called.
     */
    public Group(String groupId, String displayName) {
        this.groupId = groupId;
        this.displayName = displayName;
    }

    /**
     * The lists are stored as given, not copied, so later changes by the caller show up in this
     * group.
     */
    public Group(String groupId, String displayName, String founder, long createdTime,
                 ArrayList<String> masters, ArrayList<String> members, ArrayList<String> guests, boolean isOpen) {
        this.groupId = groupId;
        this.displayName = displayName;
        this.founder = founder;
        this.createdTime = createdTime;
        this.masters = masters;
        this.members = members;
        this.guests = guests;
        this.isOpen = isOpen;
    }

    /**
     * A second attachment with the same type replaces the first; a null type is stored under the
     * null key, which HashMap allows.
     */
    public void addAttachment(GroupAttachment attachment) {
        attachments.put(attachment.getType(), attachment);
    }

    public GroupAttachment getAttachment(String key) {
        return attachments.get(key);
    }

    public Conference getConference() {
        return conference;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFounder() {
        return founder;
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<String> getGuests() {
        return guests;
    }

    /**
     * Returns the live list, or null if none was set, so callers must not assume a non-null or
     * private copy.
     */
    public List<String> getMasters() {
        return masters;
    }

    public List<String> getMembers() {
        return members;
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public void setGuests(ArrayList<String> guests) {
        this.guests = guests;
    }

    public void setMasters(ArrayList<String> masters) {
        this.masters = masters;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public void setOpen(boolean b) {
        this.isOpen = b;
    }
}
