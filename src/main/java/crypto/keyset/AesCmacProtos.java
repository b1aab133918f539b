/*
 * Static helpers for AES-CMAC keys. The static initializer builds four registration objects. Two
 * of them pair the parameter and key classes with EmbedView instances. The other two pair the
 * AesCmacKey type URL with EmbedView instances. The two conversion methods map between
 * AesCmacVariant and the proto OutputPrefixType, and throw GeneralSecurityException for any value
 * outside TINK, CRUNCHY, RAW and LEGACY.
 */
package crypto.keyset;

import proto.KeyPrefixType;

import java.security.GeneralSecurityException;

import crypto.functions.EmbedView;

import app.core.ActivityHolder;
import app.core.AsciiBytes;
import app.core.ConfigConstants;
import app.core.InterceptRule;
import app.core.ParametersParser;

import crypto.util.SecretKeyBytes;

import crypto.mac.AesCmacParameters;
import crypto.mac.AesCmacVariant;
import crypto.mac.AppRequest;

/** Utility methods for AesCmacKey-proto. */
public abstract class AesCmacProtos {
  public static final ActivityHolder keyManager;
  public static final ParametersParser keyTemplate;
  public static final InterceptRule parametersKeyManager;
  public static final ConfigConstants parametersKeyTemplate;

  static {
    // One type URL object is shared by keyTemplate and parametersKeyTemplate, so both are built
    // against the same URL.
    SecretKeyBytes typeUrl = AsciiBytes.fromAscii("type.googleapis.com/google.crypto.tink.AesCmacKey");
    keyManager = new ActivityHolder(AesCmacParameters.class, new EmbedView(24));
    keyTemplate = new ParametersParser(typeUrl, new EmbedView(25));
    parametersKeyManager = new InterceptRule(AppRequest.class, new EmbedView(26));
    parametersKeyTemplate = new ConfigConstants(typeUrl, new EmbedView(27));
  }

  /**
   * Compares with equals in a fixed order and returns on the first match, so any variant other
   * than the four listed falls through to the exception.
   */
  public static KeyPrefixType toProtoOutputPrefixType(AesCmacVariant variant) throws GeneralSecurityException {
    if (AesCmacVariant.TINK.equals(variant)) {
      return KeyPrefixType.TINK;
    }
    if (AesCmacVariant.CRUNCHY.equals(variant)) {
      return KeyPrefixType.CRUNCHY;
    }
    if (AesCmacVariant.RAW.equals(variant)) {
      return KeyPrefixType.RAW;
    }
    if (AesCmacVariant.LEGACY.equals(variant)) {
      return KeyPrefixType.LEGACY;
    }
    throw new GeneralSecurityException("Unable to serialize variant: " + variant);
  }

  public static AesCmacVariant fromProtoOutputPrefixType(
      KeyPrefixType outputPrefixType)
      throws GeneralSecurityException {
    // The switch keys on the enum's ordinal position, not on getNumber. Reordering
    // KeyPrefixType constants changes the mapping. Ordinal 0 and positions above 4 throw. A
    // null argument fails with NullPointerException before the switch.
    switch (outputPrefixType.ordinal()) {
      case 1:
        return AesCmacVariant.TINK;
      case 2:
        return AesCmacVariant.LEGACY;
      case 3:
        return AesCmacVariant.RAW;
      case 4:
        return AesCmacVariant.CRUNCHY;
      default:
        throw new GeneralSecurityException(
            "Unable to parse OutputPrefixType: " + outputPrefixType.getNumber());
    }
  }
}
