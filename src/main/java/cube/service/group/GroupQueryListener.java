package cube.service.group;

import java.util.List;
import java.util.Map;

/**
 * Result of queryGroups: each group with its member list.
 */
public interface GroupQueryListener {

    public void onQueryGroups(Map<Group, List<String>> groups);
}
