package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for a timestamp (bit 1), a count (bit 2) and a repeated list of longs. Bit 4 marks a
 * private mutable list.
 */
public final class TimedLongListBuilder extends
        com.google.protobuf.jpush.i {
  // bits 1 and 2: fields set; bit 4: values is a private mutable copy
  private int presenceBits;

  private long timestamp;

  private int count;

  /**
   * Starts as the shared empty list with bit 4 clear, so the first append makes a private
   * ArrayList.
   */
  private List<Long> values =
    Collections.emptyList();

  private TimedLongListBuilder() {}

  private TimedLongListBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }

        // 8 = 1<<3|0 and 16 = 2<<3|0. A field read twice keeps the last value.
        case 8: {  // field 1
          {
            this.presenceBits |= 1;
            this.timestamp = input.b();
          }
          break;
        }

        case 16: {  // field 2
          {
            this.presenceBits |= 2;
            this.count = input.c();
          }
          break;
        }

        // Tag 24 = 3<<3|0 carries one value and 26 = 3<<3|2 a packed run. Both append to one list
        // in arrival order.
        case 24: {  // field 3
          {
            ensureMutableList();
            this.values.add(Long.valueOf(input.b()));
          }
          break;
        }

        case 26: {  // field 3, packed
          {
            final int length = input.c(input.f());
            // Only the first ensureMutableList call copies. An empty run never calls it.
            while (input.g() > 0) {
              final long value = input.b();
              ensureMutableList();
              this.values.add(Long.valueOf(value));
            }

            input.d(length);
          }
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

  public static TimedLongListBuilder newBuilder() {
    return new TimedLongListBuilder();
  }

  private TimedLongListBuilder buildCopy() {
    // buildPartial freezes this list and the fresh builder adopts it, so both share it until
    // either writes.
    return new TimedLongListBuilder().mergeMessage(buildPartial());
  }

  /**
   * Make sure that there is a mutable copy of the values list.
   */
  private void ensureMutableList() {
    // Bit 4 clear means values may be shared with a built message or another builder.
    if ((presenceBits & 4) != 4) {
      values = new ArrayList<Long>(values);
      presenceBits |= 4;
    }
  }

  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.m build() {
    // buildPartial runs before the check, so the list is frozen even when this throws.
    final cn.jpush.im.proto.m message = buildPartial();
    if (!message.g()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }

  /**
   * @param value the timestamp to set.
   * @return this builder for chaining.
   */
  public final TimedLongListBuilder setTimestamp(final long value) {
    this.presenceBits |= 1;
    this.timestamp = value;
    return this;
  }

  /**
   * @param value the count to set.
   * @return this builder for chaining.
   */
  public final TimedLongListBuilder setCount(final int value) {
    this.presenceBits |= 2;
    this.count = value;
    return this;
  }

  /**
   * Copies the fields that are set in the given message into this builder
   * and appends its values.
   */
  public final TimedLongListBuilder mergeMessage(
      final cn.jpush.im.proto.m other) {
    if (other == cn.jpush.im.proto.m.a()) {
      return this;
    }
    if (other.b()) {
      setTimestamp(other.d());
    }
    if (other.e()) {
      setCount(other.f());
    }
    if (!cn.jpush.im.proto.m.b(other).isEmpty()) {
      // The list is adopted without copying. Clearing bit 4 forces a copy before the next write,
      // so other's list is never changed.
      if (this.values.isEmpty()) {
        this.values = cn.jpush.im.proto.m.b(other);
        this.presenceBits = this.presenceBits & ~4;
      }
      else {
        ensureMutableList();
        this.values.addAll(cn.jpush.im.proto.m.b(other));
      }
    }

    return this;
  }

  /**
   * @param value the values to add.
   * @return this builder for chaining.
   */
  public final TimedLongListBuilder addAllValues(
      final Iterable<? extends Long> value) {
    ensureMutableList();
    com.google.protobuf.jpush.i.a(value, this.values);
    return this;
  }

  public final cn.jpush.im.proto.m buildPartial() {
    final cn.jpush.im.proto.m message = new cn.jpush.im.proto.m(this, (byte) 0);
    int from_bitField = this.presenceBits;
    int to_bitField = 0;
    // Only bits 1 and 2 reach the message. Bit 4 stays in the builder.
    if ((from_bitField & 1) == 1) {
      to_bitField |= 1;
    }
    cn.jpush.im.proto.m.a(message, this.timestamp);
    if ((from_bitField & 2) == 2) {
      to_bitField |= 2;
    }
    cn.jpush.im.proto.m.a(message, count);
    // Clearing bit 4 makes the builder's next write copy the list instead of changing the built
    // message's list.
    if ((this.presenceBits & 4) == 4) {
      this.values = Collections.unmodifiableList(this.values);
      this.presenceBits = this.presenceBits & ~4;
    }
    cn.jpush.im.proto.m.a(message, this.values);
    cn.jpush.im.proto.m.b(message, to_bitField);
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
