/*
 * Builds ao messages from nine fields, including a repeated list of long ids at field 5 and a
 * c-typed value at field 6. Presence bits 0x01 to 0x08 and 0x20 to 0x100 mark the eight single
 * fields. Bit 0x10 instead marks msgIds_ as this builder's own mutable list, copied on write
 * through ensureMsgIdsMutable. Values arrive through the setters, through mergeFrom or through
 * mergeFromStream, which accepts field 5 in both single and packed form. buildPartial freezes the
 * list and compacts the presence bits into the message's flags, and build adds the s() check.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImSyncBuilder
    extends com.google.protobuf.jpush.i {
  private ImSyncBuilder() {}

  // One bit per field that has been set; bit 0x10 marks msgIds_ as a private mutable copy
  private int presenceBits;

  /**
   * Field 2 uses bit 0x02 even though it is declared before setUserId, which is field 1 with bit
   * 0x01.
   */
  private int deviceType_;
  public final ImSyncBuilder setDeviceType(int value) {
    presenceBits |= 0x00000002;
    deviceType_ = value;
    return this;
  }

  private long userId_;
  public final ImSyncBuilder setUserId(long value) {
    presenceBits |= 0x00000001;
    userId_ = value;
    return this;
  }

  private long lastMsgId_;
  public final ImSyncBuilder setLastMsgId(long value) {
    presenceBits |= 0x00000004;
    lastMsgId_ = value;
    return this;
  }

  private long lastSeq_;
  public final ImSyncBuilder setLastSeq(long value) {
    presenceBits |= 0x00000008;
    lastSeq_ = value;
    return this;
  }

  private List<Long> msgIds_ =
    Collections.emptyList();
  /**
   * A clear bit means msgIds_ may be shared with another message or a built result, so it is
   * copied before any add.
   */
  private void ensureMsgIdsMutable() {
    if ((presenceBits & 0x00000010) != 0x00000010) {
      msgIds_ = new ArrayList<Long>(msgIds_);
      presenceBits |= 0x00000010;
    }
  }

  private com.google.protobuf.jpush.c token_ = com.google.protobuf.jpush.c.a;

  private int platform_;

  private int state_;

  private int flags_;

  public static ImSyncBuilder newBuilder() {
    return new ImSyncBuilder();
  }

  public final ImSyncBuilder mergeFrom(cn.jpush.im.proto.ao other) {
    if (other == cn.jpush.im.proto.ao.a()) {
      return this;
    }
    if (other.b()) {
      setUserId(other.d());
    }
    if (other.e()) {
      setDeviceType(other.f());
    }
    if (other.g()) {
      setLastMsgId(other.h());
    }
    if (other.i()) {
      setLastSeq(other.j());
    }
    // The list has no presence bit; emptiness alone decides whether other contributes ids.
    if (!cn.jpush.im.proto.ao.b(other).isEmpty()) {
      // With no ids of its own, the builder takes other's list by reference and clears bit 0x10.
      // The next add then copies it, leaving other unchanged.
      if (msgIds_.isEmpty()) {
        msgIds_ = cn.jpush.im.proto.ao.b(other);
        presenceBits = (presenceBits & ~0x00000010);
      } else {
        ensureMsgIdsMutable();
        msgIds_.addAll(cn.jpush.im.proto.ao.b(other));
      }
    }
    if (other.k()) {
      final com.google.protobuf.jpush.c value = other.l();
      // Null is rejected before bit 0x20 or token_ changes.
      if (value == null) {
        throw new NullPointerException();
      }
      presenceBits |= 0x00000020;
      token_ = value;
    }
    if (other.m()) {
      final int value = other.n();
      presenceBits |= 0x00000040;
      platform_ = value;
    }
    if (other.o()) {
      final int value = other.p();
      presenceBits |= 0x00000080;
      state_ = value;
    }
    if (other.q()) {
      final int value = other.r();
      presenceBits |= 0x00000100;
      flags_ = value;
    }
    return this;
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImSyncBuilder mergeFromStream(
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
          userId_ = input.b();
          break;
        }
        case 16: {
          presenceBits |= 0x00000002;
          deviceType_ = input.c();
          break;
        }
        case 24: {
          presenceBits |= 0x00000004;
          lastMsgId_ = input.b();
          break;
        }
        case 32: {
          presenceBits |= 0x00000008;
          lastSeq_ = input.b();
          break;
        }
        // Tag 40 is field 5 as a single varint: each occurrence appends one id, and no presence
        // bit is set for the list.
        case 40: {
          ensureMsgIdsMutable();
          msgIds_.add(Long.valueOf(input.b()));
          break;
        }
        case 42: {
          // packed list: read values until the length-delimited block ends
          final int length = input.c(input.f());
          while (input.g() > 0) {
            final long value = input.b();
            ensureMsgIdsMutable();
            msgIds_.add(Long.valueOf(value));
          }
          input.d(length);
          break;
        }
        case 50: {
          presenceBits |= 0x00000020;
          token_ = input.d();
          break;
        }
        case 56: {
          presenceBits |= 0x00000040;
          // Field 7 is read with input.e(), while the int fields 8 and 9 use input.c().
          platform_ = input.e();
          break;
        }
        case 64: {
          presenceBits |= 0x00000080;
          state_ = input.c();
          break;
        }
        case 72: {
          presenceBits |= 0x00000100;
          flags_ = input.c();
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

  private ImSyncBuilder copy() {
    // buildPartial is used so that copy never hits the s() check. The new builder adopts the
    // frozen list by reference.
    return new ImSyncBuilder().mergeFrom(buildPartial());
  }

  public final cn.jpush.im.proto.ao buildPartial() {
    final cn.jpush.im.proto.ao result = new cn.jpush.im.proto.ao(this, (byte) 0);
    int flags = 0;
    // bitField_ is captured before the list step below clears bit 0x10, but no later check reads
    // that bit.
    final int bitField_ = presenceBits;
    if ((bitField_ & 0x00000001) == 0x00000001) {
      flags |= 0x01;
    }
    cn.jpush.im.proto.ao.a(result, userId_);
    if ((bitField_ & 0x00000002) == 0x00000002) {
      flags |= 0x02;
    }
    cn.jpush.im.proto.ao.a(result, deviceType_);
    if ((bitField_ & 0x00000004) == 0x00000004) {
      flags |= 0x04;
    }
    cn.jpush.im.proto.ao.b(result, lastMsgId_);
    if ((bitField_ & 0x00000008) == 0x00000008) {
      flags |= 0x08;
    }
    cn.jpush.im.proto.ao.c(result, lastSeq_);
    // Freezing the list and clearing the bit keep the result's list fixed, because the next add
    // makes a fresh copy.
    if ((presenceBits & 0x00000010) == 0x00000010) {
      msgIds_ = Collections.unmodifiableList(msgIds_);
      presenceBits = (presenceBits & ~0x00000010);
    }
    cn.jpush.im.proto.ao.a(result, msgIds_);
    // The message's flags have no bit for the list, so builder bits 0x20 to 0x100 shift down one
    // place. For example, token and flags_ set (presenceBits 0x120) give flags 0x10 | 0x80 = 0x90.
    if ((bitField_ & 0x00000020) == 0x00000020) {
      flags |= 0x10;
    }
    cn.jpush.im.proto.ao.a(result, token_);
    if ((bitField_ & 0x00000040) == 0x00000040) {
      flags |= 0x20;
    }
    cn.jpush.im.proto.ao.b(result, platform_);
    if ((bitField_ & 0x00000080) == 0x00000080) {
      flags |= 0x40;
    }
    cn.jpush.im.proto.ao.c(result, state_);
    if ((bitField_ & 0x00000100) == 0x00000100) {
      flags |= 0x80;
    }
    cn.jpush.im.proto.ao.d(result, flags_);
    cn.jpush.im.proto.ao.e(result, flags);
    return result;
  }

  public final cn.jpush.im.proto.ao build() {
    final cn.jpush.im.proto.ao returnMe = buildPartial();
    // Only build checks s(); buildPartial returns the ao either way.
    if (!returnMe.s()) {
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
