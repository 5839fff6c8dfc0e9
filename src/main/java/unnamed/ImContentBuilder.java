/*
 * Assembles ad messages from six fields: kind, priority, timestamp, content, a nested x value and
 * an int at field 6. Each field has a presence bit, from 0x01 up to 0x20. Values come from the
 * setters, from mergeFrom copying whatever another ad has set, or from mergeFromStream decoding
 * tagged input, which reads field 5 through an ImContentExtraBuilder. buildPartial snapshots
 * fields and presence bits into an ad without checks, while build also rejects a result whose o()
 * is false. copy goes through buildPartial, so c, d and clone work even when build would throw.
 */
package unnamed;

public final class ImContentBuilder
    extends com.google.protobuf.jpush.i {
  private ImContentBuilder() {}

  // One bit per field that has been set
  private int presenceBits;

  private int kind_;
  public final ImContentBuilder setKind(int value) {
    presenceBits |= 0x00000001;
    kind_ = value;
    return this;
  }

  private int priority_;
  public final ImContentBuilder setPriority(int value) {
    presenceBits |= 0x00000002;
    priority_ = value;
    return this;
  }

  private long timestamp_;
  public final ImContentBuilder setTimestamp(long value) {
    presenceBits |= 0x00000004;
    timestamp_ = value;
    return this;
  }

  private com.google.protobuf.jpush.c content_ = com.google.protobuf.jpush.c.a;
  /**
   * Null is rejected before the presence bit is set, so a failed call leaves the builder
   * unchanged.
   */
  public final ImContentBuilder setContent(com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 0x00000008;
    content_ = value;
    return this;
  }

  /**
   * Holds x.a() until field 5 is set. mergeFrom compares against that same reference to choose
   * between merging and replacing.
   */
  private cn.jpush.im.proto.x extra_ = cn.jpush.im.proto.x.a();

  private int flags_;

  public static ImContentBuilder newBuilder() {
    return new ImContentBuilder();
  }

  public final ImContentBuilder mergeFrom(cn.jpush.im.proto.ad other) {
    // Reference equality: only the exact instance returned by ad.a() is ignored, and any other ad
    // is merged field by field.
    if (other == cn.jpush.im.proto.ad.a()) {
      return this;
    }
    if (other.b()) {
      setKind(other.d());
    }
    if (other.e()) {
      setPriority(other.f());
    }
    if (other.g()) {
      setTimestamp(other.h());
    }
    if (other.i()) {
      setContent(other.j());
    }
    if (other.k()) {
      final cn.jpush.im.proto.x value = other.l();
      // If field 5 already holds something other than x.a(), the incoming value is merged into it
      // through x.a(extra_), so fields it lacks survive. Otherwise the incoming value simply
      // replaces extra_.
      if ((presenceBits & 0x00000010) == 0x00000010 &&
          extra_ != cn.jpush.im.proto.x.a()) {
        extra_ =
          cn.jpush.im.proto.x.a(extra_).mergeFrom(value).build();
      } else {
        extra_ = value;
      }
      presenceBits |= 0x00000010;
    }
    if (other.m()) {
      final int value = other.n();
      presenceBits |= 0x00000020;
      flags_ = value;
    }
    return this;
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImContentBuilder mergeFromStream(
      com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry)
      {
    while (true) {
      final int tag = input.a();
      switch (tag) {
        // A zero tag ends the loop and returns this builder with everything read so far.
        case 0:
          return this;
        case 8: {
          presenceBits |= 0x00000001;
          kind_ = input.c();
          break;
        }
        case 16: {
          presenceBits |= 0x00000002;
          priority_ = input.c();
          break;
        }
        case 24: {
          presenceBits |= 0x00000004;
          timestamp_ = input.b();
          break;
        }
        case 34: {
          presenceBits |= 0x00000008;
          content_ = input.d();
          break;
        }
        case 42: {
          final ImContentExtraBuilder subBuilder =
            cn.jpush.im.proto.x.b();
          // Seeding the sub-builder with the current extra_ makes a repeated field 5 in the input
          // merge into the earlier value instead of overwriting it.
          if ((presenceBits & 0x00000010) == 0x00000010) {
            subBuilder.mergeFrom(extra_);
          }
          // Reads the nested message into subBuilder before it is built and stored.
          input.a(subBuilder, extensionRegistry);
          final cn.jpush.im.proto.x value = subBuilder.build();
          if (value == null) {
            throw new NullPointerException();
          }
          extra_ = value;
          presenceBits |= 0x00000010;
          break;
        }
        case 48: {
          presenceBits |= 0x00000020;
          flags_ = input.c();
          break;
        }
        default: {
          // A tag this switch does not know is passed to input.b, and reading stops when that
          // returns false.
          if (!input.b(tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  private ImContentBuilder copy() {
    return new ImContentBuilder().mergeFrom(buildPartial());
  }

  public final cn.jpush.im.proto.ad buildPartial() {
    final cn.jpush.im.proto.ad result = new cn.jpush.im.proto.ad(this, (byte) 0);
    int flags = 0;
    // The presence bits are read once. Every field value is copied whether set or not, and flags
    // tells which were set. For example, kind and content set gives 0x01 | 0x08 = 0x09.
    final int bitField_ = presenceBits;
    if ((bitField_ & 0x00000001) == 0x00000001) {
      flags |= 0x01;
    }
    cn.jpush.im.proto.ad.a(result, kind_);
    if ((bitField_ & 0x00000002) == 0x00000002) {
      flags |= 0x02;
    }
    cn.jpush.im.proto.ad.b(result, priority_);
    if ((bitField_ & 0x00000004) == 0x00000004) {
      flags |= 0x04;
    }
    cn.jpush.im.proto.ad.a(result, timestamp_);
    if ((bitField_ & 0x00000008) == 0x00000008) {
      flags |= 0x08;
    }
    cn.jpush.im.proto.ad.a(result, content_);
    if ((bitField_ & 0x00000010) == 0x00000010) {
      flags |= 0x10;
    }
    cn.jpush.im.proto.ad.a(result, extra_);
    if ((bitField_ & 0x00000020) == 0x00000020) {
      flags |= 0x20;
    }
    cn.jpush.im.proto.ad.c(result, flags_);
    cn.jpush.im.proto.ad.d(result, flags);
    return result;
  }

  public final cn.jpush.im.proto.ad build() {
    final cn.jpush.im.proto.ad returnMe = buildPartial();
    // Only build applies this check; buildPartial returns the result either way.
    if (!returnMe.o()) {
      throw new com.google.protobuf.jpush.m();
    }
    return returnMe;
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
