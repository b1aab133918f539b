/* Method ids of the messages Java sends to the JS core on the sensitive and lifecycle channels. */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

public final class JSMessageDefine {
    private JSMessageDefine() {}

    public enum SensitiveMethod {
        setSensitiveInfo(1),
        setCollectSensitiveInfo(2),
        setCouldCollectSensitiveInfo(3);

        private final int value;

        SensitiveMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LifeCycleMethod {
        onCreate(1),
        onNewIntent(2),
        onActivityResult(3),
        onRequestPermissionsResult(4),
        onActivitySaveInstanceState(5),
        onActivityCreated(6),
        onActivityStarted(7),
        onActivityResumed(8),
        onActivityPaused(9),
        onActivityStopped(10),
        onActivityDestroyed(11);

        private final int value;

        LifeCycleMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
