// Plain stand-in for the sipstack SIP library, written for this project (no SIP is made).
package sipstack;

public enum Priority { High }
