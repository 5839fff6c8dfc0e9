package unnamed;

/**
 * Builder for three optional fields: bit 1 timestamp, bit 2 label, bit 4 detail.
 */
public final class LabeledTimeBuilder extends
        com.google.protobuf.jpush.i {
  // one bit per field that has been set
  private int presenceBits;

  private long timestamp;

  /**
   * Label and detail start as jpush.c.a and are never null. Their setters throw before changing
   * anything.
   */
  private com.google.protobuf.jpush.c label =
    com.google.protobuf.jpush.c.a;

  private com.google.protobuf.jpush.c detail =
    com.google.protobuf.jpush.c.a;

  private LabeledTimeBuilder() {}

  private LabeledTimeBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }

        // 8 = 1<<3|0, while 18 = 2<<3|2 and 26 = 3<<3|2 are length-delimited. A field read twice
        // keeps the last value.
        case 8: {  // field 1
          presenceBits |= 1;
          timestamp = input.b();
          break;
        }

        case 18: {  // field 2
          presenceBits |= 2;
          label = input.d();
          break;
        }

        case 26: {  // field 3
          presenceBits |= 4;
          detail = input.d();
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

  public static LabeledTimeBuilder newBuilder() {
    return new LabeledTimeBuilder();
  }

  /**
   * Returns a new builder holding this builder's set fields.
   */
  private LabeledTimeBuilder buildCopy() {
    return new LabeledTimeBuilder().mergeMessage(buildPartial());
  }

  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.j build() {
    final cn.jpush.im.proto.j message = buildPartial();
    if (!message.i()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }

  /**
   * @param value the timestamp to set.
   * @return this builder for chaining.
   */
  public final LabeledTimeBuilder setTimestamp(final long value) {
    presenceBits |= 1;
    timestamp = value;
    return this;
  }

  /**
   * Copies the fields that are set in the given message into this builder.
   */
  public final LabeledTimeBuilder mergeMessage(
      final cn.jpush.im.proto.j other) {
    // This is a reference comparison. An equal but distinct message is still merged field by
    // field.
    if (other == cn.jpush.im.proto.j.a()) {
      return this;
    }
    if (other.b()) {
      setTimestamp(other.d());
    }
    if (other.e()) {
      setLabel(other.f());
    }
    if (other.g()) {
      setDetail(other.h());
    }

    return this;
  }

  /**
   * @param value the label to set.
   * @return this builder for chaining.
   */
  public final LabeledTimeBuilder setLabel(final com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    label = value;
    return this;
  }

  public final cn.jpush.im.proto.j buildPartial() {
    final cn.jpush.im.proto.j message = new cn.jpush.im.proto.j(this, (byte) 0);
    int from_bitField = presenceBits;
    int to_bitField = 0;
    // Values are copied regardless of presence. Presence travels only in to_bitField, using the
    // same bit values as the builder.
    if ((from_bitField & 1) == 1) {
      to_bitField |= 1;
    }
    cn.jpush.im.proto.j.a(message, timestamp);
    if ((from_bitField & 2) == 2) {
      to_bitField |= 2;
    }
    cn.jpush.im.proto.j.a(message, label);
    if ((from_bitField & 4) == 4) {
      to_bitField |= 4;
    }
    cn.jpush.im.proto.j.b(message, detail);
    cn.jpush.im.proto.j.a(message, to_bitField);
    return message;
  }

  /**
   * @param value the detail to set.
   * @return this builder for chaining.
   */
  public final LabeledTimeBuilder setDetail(final com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    detail = value;
    return this;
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
