/*
 * Static registry for HMAC keys. It builds two EnumMapping tables: variants against proto output
 * prefix types, and HMAC hash types against proto hash types. HmacKeySerializer uses both tables
 * for parsing and serializing. It also creates the key and template registration objects, two of
 * which wrap HmacKeySerializer instances. The mappings are assigned before those serializers are
 * created within the same static initializer.
 */
package crypto.keyset;

import crypto.proto.HashType;
import proto.KeyPrefixType;

import java.util.Collections;
import java.util.HashMap;

import crypto.functions.EmbedView;

import app.core.ActivityHolder;
import app.core.AsciiBytes;
import app.core.ConfigConstants;
import app.core.InterceptRule;
import app.core.ParametersParser;

import crypto.enums.EnumMapping;

import crypto.util.SecretKeyBytes;

import crypto.mac.ActivityCallback;
import crypto.mac.HmacHashType;
import crypto.mac.HmacKey;
import crypto.mac.HmacVariant;

/** Utility methods for HmacKey-proto. */
public abstract class HmacKeyRegistry {
  public static final EnumMapping variantMapping;
  public static final EnumMapping hashMapping;
  public static final ActivityHolder hmacKeyManager;
  public static final ParametersParser hmacKeyTemplate;
  public static final InterceptRule hmacParametersKeyManager;
  public static final ConfigConstants hmacParametersKeyTemplate;

  static {
    SecretKeyBytes typeUrl = AsciiBytes.fromAscii("type.googleapis.com/google.crypto.tink.HmacKey");
    // Each pair is inserted into both maps, so each map is the exact inverse of the other. A new
    // variant needs both puts, or one direction will lack it.
    HashMap toVariant = new HashMap<>();
    HashMap toPrefixType = new HashMap<>();
    toVariant.put(KeyPrefixType.RAW, HmacVariant.RAW);
    toPrefixType.put(HmacVariant.RAW, KeyPrefixType.RAW);
    toVariant.put(KeyPrefixType.TINK, HmacVariant.TINK);
    toPrefixType.put(HmacVariant.TINK, KeyPrefixType.TINK);
    toVariant.put(KeyPrefixType.LEGACY, HmacVariant.LEGACY);
    toPrefixType.put(HmacVariant.LEGACY, KeyPrefixType.LEGACY);
    toVariant.put(KeyPrefixType.CRUNCHY, HmacVariant.CRUNCHY);
    toPrefixType.put(HmacVariant.CRUNCHY, KeyPrefixType.CRUNCHY);
    // Both directions are wrapped unmodifiable before being stored, so the shared mapping cannot
    // be altered after class initialization.
    variantMapping = new EnumMapping(Collections.unmodifiableMap(toVariant), Collections.unmodifiableMap(toPrefixType));
    // Only SHA1, SHA224, SHA256, SHA384 and SHA512 are paired. Any other proto HashType has no
    // entry in this mapping.
    HashMap toHmacHash = new HashMap<>();
    HashMap toProtoHash = new HashMap<>();
    toHmacHash.put(HashType.SHA1, HmacHashType.SHA1);
    toProtoHash.put(HmacHashType.SHA1, HashType.SHA1);
    toHmacHash.put(HashType.SHA224, HmacHashType.SHA224);
    toProtoHash.put(HmacHashType.SHA224, HashType.SHA224);
    toHmacHash.put(HashType.SHA256, HmacHashType.SHA256);
    toProtoHash.put(HmacHashType.SHA256, HashType.SHA256);
    toHmacHash.put(HashType.SHA384, HmacHashType.SHA384);
    toProtoHash.put(HmacHashType.SHA384, HashType.SHA384);
    toHmacHash.put(HashType.SHA512, HmacHashType.SHA512);
    toProtoHash.put(HmacHashType.SHA512, HashType.SHA512);
    hashMapping = new EnumMapping(Collections.unmodifiableMap(toHmacHash), Collections.unmodifiableMap(toProtoHash));
    hmacKeyManager = new ActivityHolder(
        ActivityCallback.class, new EmbedView(28));
    hmacKeyTemplate = new ParametersParser(typeUrl, new EmbedView(29));
    // A single serializer class serves as both parse and serialize function for the key class and
    // for the type URL.
    hmacParametersKeyManager = new InterceptRule(
        HmacKey.class, new HmacKeySerializer());
    hmacParametersKeyTemplate = new ConfigConstants(typeUrl, new HmacKeySerializer());
  }
}
