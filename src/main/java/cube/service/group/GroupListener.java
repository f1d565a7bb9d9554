/*
 * Receives group events, each carrying the affected group: creation, deletion, a name change, and
 * masters or members being added or removed. A CubeError arrives when a group request fails.
 */
package cube.service.group;

import cube.service.CubeError;

import java.util.List;

/**
 * 群组事件监听器。
 */
public interface GroupListener {

    public void onGroupCreated(Group group);

    public void onGroupDeleted(Group group);

    public void onGroupFailed(CubeError error);

    public void onGroupNameChanged(Group group);

    public void onMasterAdded(Group group, String master);

    public void onMasterRemoved(Group group, String master);

    public void onMemberAdded(Group group, List<String> members);

    public void onMemberRemoved(Group group, List<String> members);
}
