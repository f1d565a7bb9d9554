/*
 * Holds the CubeMaster cellet name and the group-management action names sent to it.
 * ConferenceController compares cellet identifiers against CUBE_MASTER when routing replies and
 * failures.
 */
package cube.core;

public final class MasterActions extends StatusCodes {

	/**
	 * Master 的名称。
	 */
	public static final String CUBE_MASTER = "CubeMaster";

	// Cube Master 操作
	public static final String CREATE_GROUP = "create-group";
	/**
	 * Each *_ACK constant names the reply to the request above it: the same string with "-ack"
	 * appended.
	 */
	public static final String CREATE_GROUP_ACK = "create-group-ack";
	public static final String DELETE_GROUP = "delete-group";
	public static final String DELETE_GROUP_ACK = "delete-group-ack";
	public static final String ADD_MEMBER = "add-member";
	public static final String ADD_MEMBER_ACK = "add-member-ack";
	public static final String REMOVE_MEMBER = "remove-member";
	public static final String REMOVE_MEMBER_ACK = "remove-member-ack";
	public static final String QUERY_GROUPS = "query-groups";
	public static final String QUERY_GROUPS_ACK = "query-groups-ack";
	public static final String GET_GROUP = "get-group";
	public static final String GET_GROUP_ACK = "get-group-ack";
	public static final String ADD_MASTER = "add-master";
	public static final String ADD_MASTER_ACK = "add-master-ack";
	public static final String REMOVE_MASTER = "remove-master";
	public static final String REMOVE_MASTER_ACK = "remove-master-ack";
	public static final String SET_GRP_DN = "set-grp-dn";
	public static final String SET_GRP_DN_ACK = "set-grp-dn-ack";
}
