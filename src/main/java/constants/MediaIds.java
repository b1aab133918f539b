/*
 * Well-known media ids.
 */
package constants;

import java.util.UUID;

public final class MediaIds {
    /** The common PSSH system id of CENC. */
    public static final UUID commonUuid = new UUID(0x1077EFECC0B24D02L, 0xACE33C1E52E2FB4BL);

    private MediaIds() {
    }
}
