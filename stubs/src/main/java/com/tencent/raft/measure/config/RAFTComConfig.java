/*
 * Stand-in for RAFT Measure's component config: the component name and version being measured,
 * and whether errors are rethrown (debug).
 */
package com.tencent.raft.measure.config;

public class RAFTComConfig {
    public final String name;
    public final String version;
    public boolean debug;

    public RAFTComConfig(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public boolean isDebug() {
        return debug;
    }
}
