/*
 * Receives a group together with its member list, or a CubeError when the details query fails.
 */
package cube.service.group;

import cube.service.CubeError;

import java.util.List;

/**
 * Result of queryGroupDetails.
 */
public interface GroupDetailsListener {

    public void onGroupDetails(Group group, List<String> members);

    public void onGroupDetailFailed(CubeError error);
}
