/*
 * Manages groups: creating them with optional masters and an open flag, deleting them, changing
 * their members, masters and name, and querying them. Change requests report their outcome through
 * the GroupListener instances registered with addGroupListener. The two queries report to the
 * listener passed with each call instead. The createGroup overloads differ only in which of name,
 * masters and open are supplied.
 */
package cube.service.group;

import java.util.List;

/**
 * 群组服务。Each request returns false when it could not be sent; results arrive through the
 * listeners.
 */
public interface GroupService {

    public void addGroupListener(GroupListener listener);

    public void removeGroupListener(GroupListener listener);

    public boolean createGroup(String name, String displayName, List<String> members);

    public boolean createGroup(String name, String displayName, List<String> members, List<String> masters);

    public boolean createGroup(String displayName, List<String> members);

    public boolean createGroup(String displayName, List<String> members, List<String> masters);

    public boolean createGroup(String displayName, List<String> members, List<String> masters, boolean open);

    public boolean createGroup(String displayName, List<String> members, boolean open);

    public boolean deleteGroup(String groupName);

    public boolean addMembers(String name, List<String> members);

    public boolean removeMembers(String groupName, List<String> members);

    public boolean addMaster(String groupName, String newMaster);

    public boolean removeMaster(String groupName, String removeMaster);

    public boolean changeGroupName(String name, String displayName);

    public boolean queryGroups(GroupQueryListener listener);

    public boolean queryGroupDetails(String groupId, GroupDetailsListener listener);
}
