/*
 * Collects a repeated list of ai records into an ak message. Items come from addItems, from
 * mergeFrom appending another ak's items, or from mergeFromStream, which decodes each field-1
 * entry through an ImRecordBuilder. The list is shared copy-on-write: bit 0x1 says whether items_
 * is this builder's own ArrayList, and ensureItemsMutable copies it before any add when it is not.
 * buildPartial freezes the list in an unmodifiable wrapper for the result, and build adds a d()
 * check that throws on failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImListBuilder
    extends com.google.protobuf.jpush.i {
  private ImListBuilder() {}

  // Bit 0x1 is set while items_ is a private mutable copy
  private int presenceBits;

  private List<cn.jpush.im.proto.ai> items_ =
    Collections.emptyList();
  /**
   * With the bit clear, items_ may be the empty list, another message's list or a list already
   * handed to a built message. So it is copied before mutation and never written in place.
   */
  private void ensureItemsMutable() {
    if ((presenceBits & 0x00000001) != 0x00000001) {
      items_ = new ArrayList<cn.jpush.im.proto.ai>(items_);
      presenceBits |= 0x00000001;
    }
  }

  public final ImListBuilder addItems(cn.jpush.im.proto.ai value) {
    if (value == null) {
      throw new NullPointerException();
    }
    ensureItemsMutable();
    items_.add(value);
    return this;
  }

  public static ImListBuilder newBuilder() {
    return new ImListBuilder();
  }

  public final ImListBuilder mergeFrom(cn.jpush.im.proto.ak other) {
    if (other == cn.jpush.im.proto.ak.a()) {
      return this;
    }
    if (!cn.jpush.im.proto.ak.b(other).isEmpty()) {
      // With no items of its own, the builder adopts other's list by reference and clears the bit.
      // The first later add then copies it instead of changing other.
      if (items_.isEmpty()) {
        items_ = cn.jpush.im.proto.ak.b(other);
        presenceBits = (presenceBits & ~0x00000001);
      } else {
        ensureItemsMutable();
        items_.addAll(cn.jpush.im.proto.ak.b(other));
      }
    }
    return this;
  }

  // Reads fields until the end of input or a tag that cannot be skipped
  private ImListBuilder mergeFromStream(
      com.google.protobuf.jpush.d input,
      final com.google.protobuf.jpush.g extensionRegistry)
      {
    while (true) {
      final int tag = input.a();
      switch (tag) {
        case 0:
          return this;
        case 10: {
          final ImRecordBuilder subBuilder =
            cn.jpush.im.proto.ai.p();
          input.a(subBuilder, extensionRegistry);
          // buildPartial is used here, so an item is added without any required-field check.
          addItems(subBuilder.buildPartial());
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

  private ImListBuilder copy() {
    // The new builder adopts the frozen list by reference. Either builder copies it on its next
    // add, so the two stay independent.
    return new ImListBuilder().mergeFrom(buildPartial());
  }

  public final cn.jpush.im.proto.ak buildPartial() {
    final cn.jpush.im.proto.ak result = new cn.jpush.im.proto.ak(this, (byte) 0);
    // Clearing the bit after wrapping makes a later addItems copy again, so the list given to the
    // result never changes.
    if ((presenceBits & 0x00000001) == 0x00000001) {
      items_ = Collections.unmodifiableList(items_);
      presenceBits = (presenceBits & ~0x00000001);
    }
    cn.jpush.im.proto.ak.a(result, items_);
    return result;
  }

  public final cn.jpush.im.proto.ak build() {
    final cn.jpush.im.proto.ak returnMe = buildPartial();
    // Only build checks d(); copy relies on buildPartial, which never throws here.
    if (!returnMe.d()) {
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
