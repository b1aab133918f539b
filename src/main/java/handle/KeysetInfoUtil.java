package handle;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import proto.KeysetKey;
import proto.KeysetMessage;

/** Describes a keyset without its key material. */
public final class KeysetInfoUtil {
    public static final Charset marker = StandardCharsets.UTF_8;

    private KeysetInfoUtil() {
    }

    public static Object getKeysetInfo(KeysetMessage keyset) {
        StringBuilder sb = new StringBuilder("primary_key_id: ").append(keyset.getPrimaryKeyId());
        for (KeysetKey k : keyset.getKeyList()) {
            sb.append("\nkey_info { type_url: \"").append(k.getKeyData().getTypeUrl()).append("\" status: ").append(k.getStatus())
                    .append(" key_id: ").append(k.getKeyId()).append(" output_prefix_type: ").append(k.getOutputPrefixType()).append(" }");
        }
        return sb.toString();
    }
}
