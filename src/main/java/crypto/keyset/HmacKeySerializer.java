/*
 * Converts HMAC keys to and from their proto serialization under the HmacKey type URL. parseKey
 * decodes the proto and accepts only version 0. It derives parameters from the key length, tag
 * size, hash and output prefix through the HmacKeyRegistry mappings. It then assembles the key in
 * a CreationConfig. serializeKey runs the same mappings in reverse and emits symmetric key
 * material. The class also acts as a window-insets listener that pads a view.
 */
package crypto.keyset;

import app.net.http.HmacParametersBuilder;

import android.graphics.Bitmap;
import android.view.View;

import crypto.proto.HashType;
import crypto.proto.HmacKeyProto;
import crypto.proto.HmacParamsProto;
import proto.KeyMaterialKind;
import proto.KeyPrefixType;

import com.google.crypto.tink.shaded.protobuf.b0_2;
import com.google.crypto.tink.shaded.protobuf.n_2;
import com.google.crypto.tink.shaded.protobuf.t;
import com.yalantis.ucrop.UCropActivity;

import app.view.InsetsListener;
import insets.InsetsSnapshot;

import java.security.GeneralSecurityException;

import app.core.KeyParseFunction;
import app.core.KeySerializeFunction;
import app.core.Serialization;

import registry.SerializedKey;

import crypto.builder.CreationConfig;
import crypto.mac.ActivityCallback;
import crypto.mac.HmacHashType;
import crypto.mac.HmacKey;
import crypto.mac.HmacVariant;
import crypto.secret.KeyWrapper;
import crypto.util.SecretKeyBytes;

import geometry.InsetValues;

public final class HmacKeySerializer implements KeyParseFunction, KeySerializeFunction, InsetsListener {
  @Override
  public com.bumptech.glide.c_2 parseKey(Serialization serialization)
      throws GeneralSecurityException {
    SerializedKey protoSerialization = (SerializedKey) serialization;
    // This check sits outside the try, so a wrong URL escapes as IllegalArgumentException. An
    // IllegalArgumentException raised inside the try becomes GeneralSecurityException instead.
    if (!protoSerialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
      throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
    }
    try {
      HmacKeyProto hmacKey =
          HmacKeyProto.parseFrom(
              protoSerialization.value,
              n_2.a());
      if (hmacKey.getVersion() != 0) {
        throw new GeneralSecurityException("Only version 0 keys are accepted");
      }
      HmacParametersBuilder parameters = ActivityCallback.builder();
      // The key size is taken from the stored key bytes, so the parameters always match the
      // material. For example, 32 key bytes give keySizeBytes 32.
      parameters.keySizeBytes = hmacKey.getKeyValue().size();
      parameters.tagSizeBytes = hmacKey.getParams().getTagSize();
      parameters.hashType = (HmacHashType) HmacKeyRegistry.hashMapping.fromProto(hmacKey.getParams().getHash());
      // The variant comes from the serialization's output prefix, not from the proto body, so the
      // same key bytes parse differently under a different prefix.
      parameters.variant = (HmacVariant) HmacKeyRegistry.variantMapping.fromProto(protoSerialization.outputPrefixType);
      ActivityCallback params = parameters.build();
      CreationConfig parametersKey = new CreationConfig();
      parametersKey.secret = null;
      parametersKey.idRequirement = null;
      parametersKey.parameters = params;
      // The secret is a fresh copy of the key bytes, wrapped together with 19. idRequirement is
      // passed through unchanged from the serialization.
      parametersKey.secret = new KeyWrapper(
          SecretKeyBytes.copyFrom(hmacKey.getKeyValue().l()), 19);
      parametersKey.idRequirement = protoSerialization.idRequirement;
      return parametersKey.build();
    } catch (b0_2 | IllegalArgumentException e) {
      throw new GeneralSecurityException("Parsing HmacKey failed");
    }
  }

  @Override
  public InsetsSnapshot onApplyWindowInsets(View view,
                                InsetsSnapshot insets) {
    // Reads UCropActivity.E, which initialises that class.
    Bitmap.CompressFormat compressFormat = UCropActivity.E;
    // Left, top and right padding come from the insets returned for 519. Bottom padding is always
    // set to 0. The insets are returned unchanged so other listeners still see them.
    InsetValues padding = insets.impl.getInsets(519);
    view.setPaddingRelative(padding.left, padding.top, padding.right, 0);
    return insets;
  }

  @Override
  public SerializedKey serializeKey(
      com.bumptech.glide.c_2 key)
      throws GeneralSecurityException {
    HmacKey hmacKey =
          (HmacKey) key;
    t hmacKeyProto =
          HmacKeyProto.newBuilder();
    ActivityCallback params = hmacKey.parameters;
    t hmacKeyParams =
          HmacParamsProto.newBuilder();
    // Every write to a builder's message b is preceded by d(), in both the params builder and the
    // key builder. Keep that pairing when adding fields.
    hmacKeyParams.d();
    HmacParamsProto.setTagSize((HmacParamsProto) hmacKeyParams.b, params.tagSizeBytes);
    hmacKeyParams.d();
    HmacParamsProto.setHash((HmacParamsProto) hmacKeyParams.b, (HashType) HmacKeyRegistry.hashMapping.toProto(params.hashType));
    hmacKeyProto.d();
    HmacKeyProto.setParams((HmacKeyProto) hmacKeyProto.b,
        (HmacParamsProto) hmacKeyParams.a());
    // The raw secret bytes are copied whole, from offset 0 to the full length, into the proto key
    // value.
    byte[] keyValue = ((SecretKeyBytes) hmacKey.secret.bytes).toByteArray();
    hmacKeyProto.d();
    HmacKeyProto.setKeyValue((HmacKeyProto) hmacKeyProto.b, com.google.crypto.tink.shaded.protobuf.h_2.i(keyValue, 0, keyValue.length));
    // The proto is written out along with SYMMETRIC material type. The prefix type comes from
    // variantMapping, and the key's idRequirement is passed through as given.
    return SerializedKey.create("type.googleapis.com/google.crypto.tink.HmacKey",
            ((HmacKeyProto) hmacKeyProto.a()).e(),
        KeyMaterialKind.SYMMETRIC,
        (KeyPrefixType) HmacKeyRegistry.variantMapping.toProto(hmacKey.parameters.variant),
        hmacKey.idRequirement);
  }
}
