// Plain stand-in for the old custom org.webrtc Android API, written for this project (no media is made).
package org.webrtc;

public class StatsReport {

    public static class Value {
        public String name;
        public String value;
    }

    public String id;
    public String type;
    public Value[] values;
}
