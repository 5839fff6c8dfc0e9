/*
 * Builds ai records from six fields: longs at fields 1 to 3, an int status at field 4, a nested au
 * value at field 5 and an int at field 6. Presence bits run from 0x01 through 0x20. Values enter
 * through the setters or through mergeFromStream, which reads tagged input and decodes field 5
 * with an ImRecordExtraBuilder. buildPartial copies every field and the presence bits into a new
 * ai without checks, while build rejects a result whose o() is false. There is no public
 * mergeFrom; copy performs the same field-by-field merge inline into a fresh builder.
 */
package unnamed;

public final class ImRecordBuilder
    extends com.google.protobuf.jpush.i {
  private ImRecordBuilder() {}

  // One bit per field that has been set
  private int presenceBits;

  private long msgId_;
  public final ImRecordBuilder setMsgId(long value) {
    presenceBits |= 0x00000001;
    msgId_ = value;
    return this;
  }

  private long seqId_;
  public final ImRecordBuilder setSeqId(long value) {
    presenceBits |= 0x00000002;
    seqId_ = value;
    return this;
  }

  private long sendTime_;
  public final ImRecordBuilder setSendTime(long value) {
    presenceBits |= 0x00000004;
    sendTime_ = value;
    return this;
  }

  private int status_;
  public final ImRecordBuilder setStatus(int value) {
    presenceBits |= 0x00000008;
    status_ = value;
    return this;
  }

  /**
   * Starts as au.a(), and presence bit 0x10 tracks whether field 5 has been set.
   */
  private cn.jpush.im.proto.au extra_ = cn.jpush.im.proto.au.a();

  /**
   * Field 6 has no setter; only mergeFromStream and copy assign it.
   */
  private int flags_;

  public static ImRecordBuilder newBuilder() {
    return new ImRecordBuilder();
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImRecordBuilder mergeFromStream(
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
          msgId_ = input.b();
          break;
        }
        case 16: {
          presenceBits |= 0x00000002;
          seqId_ = input.b();
          break;
        }
        case 24: {
          presenceBits |= 0x00000004;
          sendTime_ = input.b();
          break;
        }
        // Tag 32 is field 4 as a varint, since field numbers are tags shifted right by three.
        case 32: {
          presenceBits |= 0x00000008;
          status_ = input.c();
          break;
        }
        case 42: {
          final ImRecordExtraBuilder subBuilder =
            cn.jpush.im.proto.au.j();
          // When field 5 was read earlier, that value seeds the sub-builder, so a repeated
          // occurrence merges into it.
          if ((presenceBits & 0x00000010) == 0x00000010) {
            subBuilder.mergeFrom(extra_);
          }
          input.a(subBuilder, extensionRegistry);
          // buildPartial keeps the nested value without any required-field check.
          final cn.jpush.im.proto.au value = subBuilder.buildPartial();
          if (value == null) {
            throw new NullPointerException();
          }
          extra_ = value;
          presenceBits |= 0x00000010;
          break;
        }
        case 48: {
          presenceBits |= 0x00000020;
          // Field 6 is read with input.e(), while status at field 4 uses input.c().
          flags_ = input.e();
          break;
        }
        default: {
          if (!input.b(tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  private ImRecordBuilder copy() {
    final ImRecordBuilder builder = new ImRecordBuilder();
    // Snapshotting with buildPartial lets copy succeed even when build would throw.
    final cn.jpush.im.proto.ai other = buildPartial();
    // Only the exact instance returned by ai.a() yields an empty builder; anything else is merged
    // field by field.
    if (other == cn.jpush.im.proto.ai.a()) {
      return builder;
    }
    if (other.b()) {
      builder.setMsgId(other.d());
    }
    if (other.e()) {
      builder.setSeqId(other.f());
    }
    if (other.g()) {
      builder.setSendTime(other.h());
    }
    if (other.i()) {
      builder.setStatus(other.j());
    }
    if (other.k()) {
      final cn.jpush.im.proto.au value = other.l();
      // The builder is fresh, so bit 0x10 is still clear here and extra_ takes other's value as it
      // is.
      if ((builder.presenceBits & 0x00000010) == 0x00000010 &&
          builder.extra_ != cn.jpush.im.proto.au.a()) {
        builder.extra_ =
          cn.jpush.im.proto.au.a(builder.extra_).mergeFrom(value).buildPartial();
      } else {
        builder.extra_ = value;
      }
      builder.presenceBits |= 0x00000010;
    }
    if (other.m()) {
      final int value = other.n();
      builder.presenceBits |= 0x00000020;
      builder.flags_ = value;
    }
    return builder;
  }

  public final cn.jpush.im.proto.ai buildPartial() {
    final cn.jpush.im.proto.ai result = new cn.jpush.im.proto.ai(this, (byte) 0);
    int flags = 0;
    // Example: msgId and status set give presenceBits 0x09 and flags 0x09. Unset fields still copy
    // their zero values.
    final int bitField_ = presenceBits;
    if ((bitField_ & 0x00000001) == 0x00000001) {
      flags |= 0x01;
    }
    cn.jpush.im.proto.ai.a(result, msgId_);
    if ((bitField_ & 0x00000002) == 0x00000002) {
      flags |= 0x02;
    }
    cn.jpush.im.proto.ai.b(result, seqId_);
    if ((bitField_ & 0x00000004) == 0x00000004) {
      flags |= 0x04;
    }
    cn.jpush.im.proto.ai.c(result, sendTime_);
    if ((bitField_ & 0x00000008) == 0x00000008) {
      flags |= 0x08;
    }
    cn.jpush.im.proto.ai.a(result, status_);
    if ((bitField_ & 0x00000010) == 0x00000010) {
      flags |= 0x10;
    }
    cn.jpush.im.proto.ai.a(result, extra_);
    if ((bitField_ & 0x00000020) == 0x00000020) {
      flags |= 0x20;
    }
    cn.jpush.im.proto.ai.b(result, flags_);
    cn.jpush.im.proto.ai.c(result, flags);
    return result;
  }

  public final cn.jpush.im.proto.ai build() {
    final cn.jpush.im.proto.ai returnMe = buildPartial();
    // Only build checks o(); buildPartial returns the ai either way.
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
