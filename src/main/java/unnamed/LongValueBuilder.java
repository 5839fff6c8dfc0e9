package unnamed;

/**
 * Builder for one optional long. Bit 1 records whether it was set.
 */
public final class LongValueBuilder extends
        com.google.protobuf.jpush.i {
  // bit 1 is set once value has been set
  private int presenceBits;

  private long value;

  private LongValueBuilder() {}

  private LongValueBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }

        // 8 = 1<<3|0. If field 1 is read twice, the second value overwrites the first.
        case 8: {  // field 1
          presenceBits |= 1;
          value = input.b();
          break;
        }

        default: {  // skip other fields, stop when the input says so
          if (!input.b(tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static LongValueBuilder newBuilder() {
    return new LongValueBuilder();
  }

  private LongValueBuilder buildCopy() {
    return new LongValueBuilder().mergeMessage(buildPartial());
  }

  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.h build() {
    final cn.jpush.im.proto.h message = buildPartial();
    if (!message.e()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }

  /**
   * @param value the value to set.
   * @return this builder for chaining.
   */
  public final LongValueBuilder setValue(final long value) {
    presenceBits |= 1;
    this.value = value;
    return this;
  }

  /**
   * Copies the value of the given message into this builder if it is set.
   */
  public final LongValueBuilder mergeMessage(
      final cn.jpush.im.proto.h other) {
    // This is a reference comparison. An equal but distinct message is still merged.
    if (other == cn.jpush.im.proto.h.a()) {
      return this;
    }
    if (other.b()) {
      setValue(other.d());
    }

    return this;
  }

  public final cn.jpush.im.proto.h buildPartial() {
    final cn.jpush.im.proto.h message = new cn.jpush.im.proto.h(this, (byte) 0);
    int from_bitField = presenceBits;
    int to_bitField = 0;
    if ((from_bitField & 1) == 1) {
      to_bitField |= 1;
    }
    // The value is copied even when unset. Only the bit in to_bitField tells the message whether
    // it was set.
    cn.jpush.im.proto.h.a(message, value);
    cn.jpush.im.proto.h.a(message, to_bitField);
    return message;
  }

  @Override
  public final com.google.protobuf.jpush.b a(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    return mergeFrom(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.jpush.b d() {
    return buildCopy();
  }

  @Override
  public final com.google.protobuf.jpush.l b(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    return mergeFrom(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.jpush.i c() {
    return buildCopy();
  }

  @Override
  public final Object clone() {
    return buildCopy();
  }
}
