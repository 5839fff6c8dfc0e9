package unnamed;

/**
 * Builder for five optional fields: bit 1 timestamp, 2 label, 4 detail, 8 count, 16 payload.
 */
public final class SingleMessageBuilder extends
        com.google.protobuf.jpush.i {
  // one bit per field that has been set
  private int presenceBits;
  
  private long timestamp;
  
  /**
   * Label, detail and payload start as jpush.c.a and are never null. Their setters throw before
   * touching the bit.
   */
  private com.google.protobuf.jpush.c label =
    com.google.protobuf.jpush.c.a;
  
  private com.google.protobuf.jpush.c detail =
    com.google.protobuf.jpush.c.a;
  
  private int count;
  
  private com.google.protobuf.jpush.c payload =
    com.google.protobuf.jpush.c.a;
  
  private SingleMessageBuilder() {}
  
  private SingleMessageBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }
          
        // 8 = 1<<3|0 and 32 = 4<<3|0, while 18, 26 and 42 are fields 2, 3 and 5 with wire type 2.
        // A field read twice keeps the last value.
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
          
        case 32: {  // field 4
          presenceBits |= 8;
          count = input.c();
          break;
        }
          
        case 42: {  // field 5
          presenceBits |= 16;
          payload = input.d();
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
  
  public static SingleMessageBuilder newBuilder() {
    return new SingleMessageBuilder();
  }
  
  /**
   * Returns a new builder holding this builder's set fields.
   */
  private SingleMessageBuilder buildCopy() {
    return new SingleMessageBuilder().mergeMessage(buildPartial());
  }
  
  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.d build() {
    final cn.jpush.im.proto.d message = buildPartial();
    if (!message.m()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }
  
  /**
   * @param value the timestamp to set.
   * @return this builder for chaining.
   */
  public final SingleMessageBuilder setTimestamp(final long value) {
    presenceBits |= 1;
    timestamp = value;
    return this;
  }
  
  /**
   * Copies the fields that are set in the given message into this builder.
   */
  public final SingleMessageBuilder mergeMessage(
      final cn.jpush.im.proto.d other) {
    // This is a reference comparison. An equal but distinct message is still merged field by
    // field.
    if (other == cn.jpush.im.proto.d.a()) {
      return this;
    }
    // Each field is copied only under its own check, so a failing check leaves that field's value
    // and bit here untouched.
    if (other.b()) {
      setTimestamp(other.d());
    }
    if (other.e()) {
      setLabel(other.f());
    }
    if (other.g()) {
      setDetail(other.h());
    }
    if (other.i()) {
      setCount(other.j());
    }
    if (other.k()) {
      setPayload(other.l());
    }
    
    return this;
  }
  
  /**
   * @param value the label to set.
   * @return this builder for chaining.
   */
  public final SingleMessageBuilder setLabel(final com.google.protobuf.jpush.c value) {
    // Null is rejected before the bit is set, so a failed call changes nothing.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    label = value;
    return this;
  }
  
  public final cn.jpush.im.proto.d buildPartial() {
    final cn.jpush.im.proto.d message = new cn.jpush.im.proto.d(this, (byte) 0);
    int from_bitField = presenceBits;
    int to_bitField = 0;
    // Every field is copied whether set or not. Only to_bitField, which uses the builder's bit
    // values, tells the message which fields were set.
    if ((from_bitField & 1) == 1) {
      to_bitField |= 1;
    }
    cn.jpush.im.proto.d.a(message, this.timestamp);
    if ((from_bitField & 2) == 2) {
      to_bitField |= 2;
    }
    cn.jpush.im.proto.d.a(message, label);
    if ((from_bitField & 4) == 4) {
      to_bitField |= 4;
    }
    cn.jpush.im.proto.d.b(message, detail);
    if ((from_bitField & 8) == 8) {
      to_bitField |= 8;
    }
    cn.jpush.im.proto.d.a(message, count);
    if ((from_bitField & 16) == 16) {
      to_bitField |= 16;
    }
    cn.jpush.im.proto.d.c(message, payload);
    cn.jpush.im.proto.d.b(message, to_bitField);
    return message;
  }
  
  /**
   * @param value the detail to set.
   * @return this builder for chaining.
   */
  public final SingleMessageBuilder setDetail(final com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 4;
    detail = value;
    return this;
  }
  
  /**
   * @param value the count to set.
   * @return this builder for chaining.
   */
  public final SingleMessageBuilder setCount(final int value) {
    presenceBits |= 8;
    count = value;
    return this;
  }
  
  /**
   * @param value the payload to set.
   * @return this builder for chaining.
   */
  public final SingleMessageBuilder setPayload(final com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 16;
    payload = value;
    return this;
  }
  
  /**
   * a and b both delegate to mergeFrom.
   */
  @Override
  public final com.google.protobuf.jpush.b a(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    return mergeFrom(input, extensionRegistry);
  }

  @Override
  public final com.google.protobuf.jpush.l b(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    return mergeFrom(input, extensionRegistry);
  }

  /**
   * d, c and clone all return buildCopy, a new builder with the same set fields.
   */
  @Override
  public final com.google.protobuf.jpush.b d() {
    return buildCopy();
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
