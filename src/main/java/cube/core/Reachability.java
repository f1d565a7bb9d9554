package cube.core;

/**
 * The possible network reachability statuses.
 */
public enum Reachability {
  /** Network access is not available. */
  NotReachable,

  /** The user has access to a Wi-Fi network. */
  ReachableViaWifi,

  /** The user has access to a mobile data network. */
  ReachableViaWWAN,

  /** The user has access to a wired Ethernet connection. */
  ReachableViaEthernet
}
