package player;

import java.util.function.IntConsumer;

import app.helpers.MultiRoleHelper;

/** Passes the context's new device id to the owner's player. */
public final class DeviceIdListener implements IntConsumer {
    private final MultiRoleHelper owner;

    public DeviceIdListener(MultiRoleHelper owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int deviceId) {
        ((PlayerCore) owner.tertiary).deviceId = deviceId;
    }
}
