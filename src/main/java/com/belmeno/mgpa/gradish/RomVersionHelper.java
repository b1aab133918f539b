/*
 * Reads the ROM and software version strings from system properties once and caches them in
 * DataRecorder. The property names come from the cloud config's romVersionInfo, with a standard
 * Android build property as the fallback. Until that config is present nothing is read, and the
 * cached value, possibly null, is returned.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.toolkit.util.SysProperty;

public abstract class RomVersionHelper {

    private static final String TAG = CloudConstants.APP_PREFIX + "_RomVersionHelper";

    /**
     * 获取romVersion
     *
     * @return String romVersion.default null
     */
    public static String getRomVersion() {

        RomVersionInfo romVersionInfo = AppConfigManager.getInstance().config.romVersionInfo;

        // The value is resolved only while nothing is cached, so later config changes are not
        // picked up. If the fallback property is also missing, the literal string "null" is cached
        // and the lookup is not repeated.
        if (DataRecorder.getRomVersion() == null && romVersionInfo != null) {
            String romVer = SysProperty.getProp(romVersionInfo.rom);
            if (StringUtil.isEmptyChar(romVer)) {
                romVer = SysProperty.getProp("ro.build.version.release", "null");
            }
            DataRecorder.setRomVersion(romVer);
        }
        return DataRecorder.getRomVersion();
    }

    /**
     * 获取swVersion
     *
     * @return String swVersion.default null
     */
    public static String getSwVersion() {

        RomVersionInfo romVersionInfo =  AppConfigManager.getInstance().config.romVersionInfo;

        // Same caching rule as getRomVersion, with ro.build.display.id as the fallback property.
        if (DataRecorder.getSwVersion() == null && romVersionInfo != null) {
            String swVer = SysProperty.getProp(romVersionInfo.software);
            if (StringUtil.isEmptyChar(swVer)) {
                swVer = SysProperty.getProp("ro.build.display.id", "null");
            }
            DataRecorder.setSwVersion(swVer);
        }
        return DataRecorder.getSwVersion();
    }
}
