// Part of the small working SIP user agent of this project (see UserAgent).
package sipstack;

public enum Priority { High }
