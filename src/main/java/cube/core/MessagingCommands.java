/*
 * Command names for the CubeMessaging service, grouped as request and reply pairs. Every command
 * except notify has a reply name formed by adding -ack, such as push and push-ack or search-msg
 * and search-msg-ack. The class is final and holds only constants; PAGE_SIZE is its only number.
 */
package cube.core;

public final class MessagingCommands {

    /**
     * Service Name.
     */
    public final static String SERVICE_NAME = "CubeMessaging";

    public final static String CMD_NOTIFY = "notify";

    public final static String CMD_PUSH = "push";

    public final static String CMD_PUSH_ACK = "push-ack";

    public final static String CMD_PULL = "pull";

    public final static String CMD_PULL_ACK = "pull-ack";

    public final static String CMD_ACCEPT = "accept";

    public final static String CMD_ACCEPT_ACK = "accept-ack";

    public final static String CMD_REJECT = "reject";

    public final static String CMD_REJECT_ACK = "reject-ack";

    public final static String CMD_HISTORY = "history";

    public final static String CMD_HISTORY_ACK = "history-ack";

    public final static String CMD_QUERY = "query";

    public final static String CMD_QUERY_ACK = "query-ack";

    public final static String CMD_FORWARD = "forward";

    public final static String CMD_FORWARD_ACK = "forward-ack";

    public final static String CMD_RECALL = "recall";

    public final static String CMD_RECALL_ACK = "recall-ack";

    public final static String CMD_SEARCH_MSG = "search-msg";

    public final static String CMD_SEARCH_MSG_ACK = "search-msg-ack";

    public final static String CMD_DELETE = "delete";

    public final static String CMD_DELETE_ACK = "delete-ack";

    public final static String CMD_RECEIPT = "receipt";

    public final static String CMD_RECEIPT_ACK = "receipt-ack";

    /**
     * A fixed count of 200, the only numeric constant in this class.
     */
    public final static int PAGE_SIZE = 200;
}
