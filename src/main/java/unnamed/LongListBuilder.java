/*
 * Collects long values into a list for message f, reading them from tagged input one per tag or
 * packed, or appending them from another message or an Iterable. The list is copied on write:
 * ensureMutableList makes a private ArrayList before any change. buildPartial and mergeMessage can
 * hand the list out or adopt one, and clear bit 1 when they do so that the next change copies
 * again.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LongListBuilder extends
        com.google.protobuf.jpush.i {
  // bit 1 is set while values is a private mutable copy
  private int presenceBits;

  private List<Long> values =
    Collections.emptyList();

  private LongListBuilder() {}

  private LongListBuilder mergeFrom(
      final com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry) {
    int tag;
    while (true) {
      tag = input.a();

      switch (tag) {
        case 0: {  // end of input
          return this;
        }

        // Tag 8 is field 1 as a single varint (1 × 8 + 0), and tag 10 is the same field
        // length-delimited (1 × 8 + 2); both append to the same list.
        case 8: {  // field 1
          {
            ensureMutableList();
            values.add(Long.valueOf(input.b()));
          }
          break;
        }

        case 10: {  // field 1, packed
          {
            final int length = input.c(input.f());
            // ensureMutableList sits inside the loop, so a packed run with no values leaves the
            // list uncopied.
            while (input.g() > 0) {
              final long value = input.b();
              ensureMutableList();
              values.add(Long.valueOf(value));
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

  public static LongListBuilder newBuilder() {
    return new LongListBuilder();
  }

  private LongListBuilder buildCopy() {
    return new LongListBuilder().mergeMessage(buildPartial());
  }

  /**
   * Make sure that there is a mutable copy of the values list.
   */
  private void ensureMutableList() {
    if ((presenceBits & 1) != 1) {
      values = new ArrayList<Long>(values);
      presenceBits |= 1;
    }
  }

  /**
   * Builds the message, throwing {@link com.google.protobuf.jpush.m}
   * if it is not initialized.
   */
  public final cn.jpush.im.proto.f build() {
    final cn.jpush.im.proto.f message = buildPartial();
    if (!message.b()) {
      throw new com.google.protobuf.jpush.m();
    }
    return message;
  }

  /**
   * Appends the values of the given message to this builder.
   */
  public final LongListBuilder mergeMessage(
      final cn.jpush.im.proto.f other) {
    if (other == cn.jpush.im.proto.f.a()) {
      return this;
    }
    // When this builder's list is empty it stores the list that f.b returns instead of copying it
    // and clears bit 1, so a later append copies it first and the other message's list is left
    // alone.
    if (!cn.jpush.im.proto.f.b(other).isEmpty()) {
      if (values.isEmpty()) {
        values = cn.jpush.im.proto.f.b(other);
        presenceBits = presenceBits & ~1;
        }
        else {
          ensureMutableList();
          values.addAll(cn.jpush.im.proto.f.b(other));
        }
    }

    return this;
  }

  /**
   * @param value the values to add.
   * @return this builder for chaining.
   */
  public final LongListBuilder addAllValues(
      final Iterable<? extends Long> value) {
    ensureMutableList();
    com.google.protobuf.jpush.i.a(value, values);
    return this;
  }

  public final cn.jpush.im.proto.f buildPartial() {
    final cn.jpush.im.proto.f message = new cn.jpush.im.proto.f(this, (byte) 0);
    // Wrapping the list and clearing bit 1 lets the message and the builder share one read-only
    // list; the next append makes a new ArrayList, so later appends never touch the list passed to
    // the message.
    if ((presenceBits & 1) == 1) {
      values = Collections.unmodifiableList(values);
      presenceBits = presenceBits & ~1;
    }
    cn.jpush.im.proto.f.a(message, values);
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
