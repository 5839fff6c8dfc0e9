/*
 * Builds am messages from three fields: a long at field 1 and ints at fields 2 and 3, with
 * presence bits 0x01, 0x02 and 0x04. mergeFrom copies the fields another am reports as set, and
 * mergeFromStream reads them from tagged input. build then writes all three values and a flags
 * word derived from the presence bits into a new am. copy, reached through c, d and clone, builds
 * and merges into a fresh builder, and a and b both parse through mergeFromStream.
 */
package unnamed;

public final class ImStatusBuilder
    extends com.google.protobuf.jpush.i {
  private ImStatusBuilder() {}

  // One bit per field that has been set
  private int presenceBits;

  private long version_;

  private int state_;

  private int reason_;

  public static ImStatusBuilder newBuilder() {
    return new ImStatusBuilder();
  }

  public final ImStatusBuilder mergeFrom(cn.jpush.im.proto.am other) {
    // The same-reference test means only the instance returned by am.a() is skipped.
    if (other == cn.jpush.im.proto.am.a()) {
      return this;
    }
    // Each field is taken only when other reports it set, so this builder's remaining values
    // survive the merge.
    if (other.b()) {
      final long value = other.d();
      presenceBits |= 0x00000001;
      version_ = value;
    }
    if (other.e()) {
      final int value = other.f();
      presenceBits |= 0x00000002;
      state_ = value;
    }
    if (other.g()) {
      final int value = other.h();
      presenceBits |= 0x00000004;
      reason_ = value;
    }
    return this;
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImStatusBuilder mergeFromStream(
      com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry)
      {
    while (true) {
      final int tag = input.a();
      switch (tag) {
        case 0:
          return this;
        case 8: {
          presenceBits |= 0x00000001;
          // Tag 8 is field 1 as a varint, read with input.b(), whereas the int fields 2 and 3 use
          // input.c().
          version_ = input.b();
          break;
        }
        case 16: {
          presenceBits |= 0x00000002;
          state_ = input.c();
          break;
        }
        case 24: {
          presenceBits |= 0x00000004;
          reason_ = input.c();
          break;
        }
        default: {
          // Unrecognised tags go to input.b, and a false result ends the loop and returns this
          // builder.
          if (!input.b(tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  private ImStatusBuilder copy() {
    // build has no validity check, so copy can call it in any state.
    return new ImStatusBuilder().mergeFrom(build());
  }

  public final cn.jpush.im.proto.am build() {
    final cn.jpush.im.proto.am result = new cn.jpush.im.proto.am(this, (byte) 0);
    int flags = 0;
    // Example: only state set gives presenceBits 0x02 and flags 0x02, while version_ and reason_
    // are still written as zero.
    final int bitField_ = presenceBits;
    if ((bitField_ & 0x00000001) == 0x00000001) {
      flags |= 0x01;
    }
    cn.jpush.im.proto.am.a(result, version_);
    if ((bitField_ & 0x00000002) == 0x00000002) {
      flags |= 0x02;
    }
    cn.jpush.im.proto.am.a(result, state_);
    if ((bitField_ & 0x00000004) == 0x00000004) {
      flags |= 0x04;
    }
    cn.jpush.im.proto.am.b(result, reason_);
    cn.jpush.im.proto.am.c(result, flags);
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
