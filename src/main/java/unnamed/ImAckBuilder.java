/*
 * Builds af messages from two fields: an int at field 1 and a value of type c at field 2. Each
 * field has its own presence bit. Fields arrive either through mergeFrom, which copies from an
 * existing af, or through mergeFromStream, which reads tagged input. build then packs both values
 * and a flags word into a new af. The parse overrides a and b share mergeFromStream, and c, d and
 * clone share copy, which builds and re-merges into a fresh builder.
 */
package unnamed;

public final class ImAckBuilder
    extends com.google.protobuf.jpush.i {
  private ImAckBuilder() {}

  // One bit per field that has been set
  private int presenceBits;

  private int code_;

  /**
   * Stays c.a unless a merge or a parse supplies field 2.
   */
  private com.google.protobuf.jpush.c payload_ = com.google.protobuf.jpush.c.a;

  public static ImAckBuilder newBuilder() {
    return new ImAckBuilder();
  }

  /**
   * An argument that is the same reference as af.a() is skipped whole. Otherwise only fields that
   * other reports as set overwrite values here, so unset fields keep what this builder already
   * held.
   */
  public final ImAckBuilder mergeFrom(cn.jpush.im.proto.af other) {
    if (other == cn.jpush.im.proto.af.a()) {
      return this;
    }
    if (other.b()) {
      final int value = other.d();
      presenceBits |= 0x00000001;
      code_ = value;
    }
    if (other.e()) {
      final com.google.protobuf.jpush.c value = other.f();
      // A null is rejected before bit 0x2 or payload_ changes.
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00000002;
      payload_ = value;
    }
    return this;
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImAckBuilder mergeFromStream(
      com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry)
      {
    while (true) {
      final int tag = input.a();
      // Tags are the field number shifted left three bits plus the wire type. So 8 is field 1 as a
      // varint and 18 is field 2 length-delimited.
      switch (tag) {
        case 0:
          return this;
        case 8: {
          presenceBits |= 0x00000001;
          code_ = input.c();
          break;
        }
        case 18: {
          presenceBits |= 0x00000002;
          payload_ = input.d();
          break;
        }
        default: {
          // Unknown tags are handed to input.b, and a false result ends the read.
          if (!input.b(tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  private ImAckBuilder copy() {
    return new ImAckBuilder().mergeFrom(build());
  }

  public final cn.jpush.im.proto.af build() {
    final cn.jpush.im.proto.af result = new cn.jpush.im.proto.af(this, (byte) 0);
    int flags = 0;
    // Both values are copied whether set or not, and flags records which were set. For example,
    // only code_ set gives flags 0x01.
    final int bitField_ = presenceBits;
    if ((bitField_ & 0x00000001) == 0x00000001) {
      flags |= 0x01;
    }
    cn.jpush.im.proto.af.a(result, code_);
    if ((bitField_ & 0x00000002) == 0x00000002) {
      flags |= 0x02;
    }
    cn.jpush.im.proto.af.a(result, payload_);
    cn.jpush.im.proto.af.b(result, flags);
    return result;
  }

  @Override
  public final com.google.protobuf.jpush.i c() {
    return copy();
  }

  @Override
  public final com.google.protobuf.jpush.b d() {
    return copy();
  }

  @Override
  public final Object clone() {
    return copy();
  }

  @Override
  public final com.google.protobuf.jpush.b a(com.google.protobuf.jpush.d input,
      com.google.protobuf.jpush.g extensionRegistry)
      {
    return mergeFromStream(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.jpush.l b(com.google.protobuf.jpush.d input,
      com.google.protobuf.jpush.g extensionRegistry)
      {
    return mergeFromStream(input, extensionRegistry);
  }
}
