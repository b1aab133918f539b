/*
 * Plain holder for start-up settings, carried across the channel by InitConfigCodec.
 */
package app.messages;

import java.util.Map;

public final class InitConfig {
    public String deviceId;
    public String appVersion;
    public String customServerUrl;
    public Boolean isDebugPackage;
    public Map<String, Object> customParams;
}
