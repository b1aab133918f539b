package registry;

import primitives.Parameters;

/** A key kept only in its serialized form, for types without a registered parser. */
public final class LegacyKey extends com.bumptech.glide.c_2 {
    public final SerializedKey serialized;

    public LegacyKey(SerializedKey serialized) {
        this.serialized = serialized;
    }

    @Override
    public Parameters i() {
        final boolean hasId = serialized.idRequirement != null;
        return new Parameters() {
            @Override
            public boolean hasIdRequirement() {
                return hasId;
            }
        };
    }

    @Override
    public Integer h() {
        return serialized.idRequirement;
    }
}
