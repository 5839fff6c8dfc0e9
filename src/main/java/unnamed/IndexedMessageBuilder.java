/*
 * Builds a five-field message of type o, either through the setters or by reading tagged input in
 * mergeFrom. Each write sets one bit in presenceBits, and buildPartial copies all five field
 * values into the message together with only the bits that were set. mergeMessage copies the set
 * fields of another message through the same setters, and buildCopy feeds buildPartial into a
 * fresh builder's mergeMessage, which is how every copy override works.
 */
package unnamed;

public final class IndexedMessageBuilder extends
        com.google.protobuf.jpush.i {
  // one bit per field that has been set
  private int presenceBits;

  private com.google.protobuf.jpush.c label =
    com.google.protobuf.jpush.c.a;

  private com.google.protobuf.jpush.c detail =
    com.google.protobuf.jpush.c.a;

  private int count;

  private int index;

  private long timestamp;

  private IndexedMessageBuilder() {}

  private IndexedMessageBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    // Loops until tag 0 or until the default branch returns; a field repeated in the input keeps
    // its last value.
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }

        // Tags are the field number times 8 plus the wire type, so 10 is field 1 with type 2 and
        // 24 is field 3 with type 0.
        case 10: {  // field 1
          presenceBits |= 1;
          label = input.d();
          break;
        }

        case 18: {  // field 2
          presenceBits |= 2;
          detail = input.d();
          break;
        }

        case 24: {  // field 3
          presenceBits |= 4;
          count = input.c();
          break;
        }

        case 32: {  // field 4
          presenceBits |= 8;
          index = input.c();
          break;
        }

        case 40: {  // field 5
          presenceBits |= 16;
          timestamp = input.b();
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

  public static IndexedMessageBuilder newBuilder() {
    return new IndexedMessageBuilder();
  }

  /**
   * The copy is independent, because setters on it reassign its own fields and leave the
   * original's values as they were.
   */
  private IndexedMessageBuilder buildCopy() {
    return new IndexedMessageBuilder().mergeMessage(buildPartial());
  }

  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.o build() {
    final cn.jpush.im.proto.o message = buildPartial();
    if (!message.m()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }

  /**
   * Copies the fields that are set in the given message into this builder.
   */
  public final IndexedMessageBuilder mergeMessage(
      final cn.jpush.im.proto.o other) {
    if (other == cn.jpush.im.proto.o.a()) {
      return this;
    }
    if (other.b()) {
      setLabel(other.d());
    }
    if (other.e()) {
      setDetail(other.f());
    }
    if (other.g()) {
      setCount(other.h());
    }
    if (other.i()) {
      setIndex(other.j());
    }
    // There is no setter for timestamp here, so this branch sets bit 16 and the field itself.
    if (other.k()) {
      long value = other.l();
      presenceBits |= 16;
      timestamp = value;
    }

    return this;
  }

  /**
   * @param value the label to set.
   * @return this builder for chaining.
   */
  public final IndexedMessageBuilder setLabel(final com.google.protobuf.jpush.c value) {
    // Null is refused before any change, so presenceBits and label stay as they were.
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 1;
    label = value;
    return this;
  }

  /**
   * @param value the detail to set.
   * @return this builder for chaining.
   */
  public final IndexedMessageBuilder setDetail(final com.google.protobuf.jpush.c value) {
    if (value == null) {
      throw new NullPointerException();
    }
    presenceBits |= 2;
    detail = value;
    return this;
  }

  /**
   * @param value the count to set.
   * @return this builder for chaining.
   */
  public final IndexedMessageBuilder setCount(final int value) {
    presenceBits |= 4;
    count = value;
    return this;
  }

  public final cn.jpush.im.proto.o buildPartial() {
    final cn.jpush.im.proto.o message = new cn.jpush.im.proto.o(this, (byte) 0);
    // Field values are copied even when unset, so an unset label goes in as c.a and an unset count
    // as 0, and only to_bitField tells them apart. For example, after setLabel and setIndex,
    // presenceBits is 1 | 8 = 9 and to_bitField ends as 9.
    int from_bitField = presenceBits;
    int to_bitField = 0;
    if ((from_bitField & 1) == 1) {
      to_bitField |= 1;
    }
    cn.jpush.im.proto.o.a(message, label);
    if ((from_bitField & 2) == 2) {
      to_bitField |= 2;
    }
    cn.jpush.im.proto.o.b(message, detail);
    if ((from_bitField & 4) == 4) {
      to_bitField |= 4;
    }
    cn.jpush.im.proto.o.a(message, count);
    if ((from_bitField & 8) == 8) {
      to_bitField |= 8;
    }
    cn.jpush.im.proto.o.b(message, index);
    if ((from_bitField & 16) == 16) {
      to_bitField |= 16;
    }
    cn.jpush.im.proto.o.a(message, timestamp);
    cn.jpush.im.proto.o.c(message, to_bitField);
    return message;
  }

  /**
   * @param value the index to set.
   * @return this builder for chaining.
   */
  public final IndexedMessageBuilder setIndex(final int value) {
    presenceBits |= 8;
    index = value;
    return this;
  }

  /**
   * a and b both return mergeFrom, while d, c and clone all return buildCopy, so parsing and
   * copying each have a single implementation.
   */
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
