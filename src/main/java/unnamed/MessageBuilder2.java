/*
 * Accumulates the nineteen nested values of a cn.jpush.im.proto.ab and turns them into one ab.
 * Values arrive in three ways: through the typed setters, through a(ab), which merges another ab,
 * or through readFrom, which loops over keys from the input and merges each recognised nested
 * value onto what the builder already holds. Each field owns one bit in bitField, and that bit is
 * set whenever the field is assigned. b() copies every value plus the mask of set bits into a new
 * ab, and a() also rejects a result whose O() is false. copyBuilder, d(), c() and clone() all
 * duplicate the builder by merging a b() snapshot into a fresh instance.
 */
package unnamed;

import com.google.protobuf.jpush.b;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;
import com.google.protobuf.jpush.i;
import com.google.protobuf.jpush.l;
import com.google.protobuf.jpush.m;

/**
 * 消息
 */
public final class MessageBuilder2 extends i {
  /**
   * One presence bit per field, in declaration order: 0x00000001 for header up to 0x00040000 for
   * statusInfo, so nineteen low bits are used. Bits are only ever set, never cleared, so once a
   * field has been assigned it stays marked for later merges and for b().
   */
  private int bitField;

  // 消息头
  private cn.jpush.im.proto.az header = cn.jpush.im.proto.az.a();

  private cn.jpush.im.proto.bb content = cn.jpush.im.proto.bb.a();

  private cn.jpush.im.proto.aw sender = cn.jpush.im.proto.aw.a();

  private cn.jpush.im.proto.as receiver = cn.jpush.im.proto.as.a();

  private cn.jpush.im.proto.d timestamp = cn.jpush.im.proto.d.a();

  private cn.jpush.im.proto.h status = cn.jpush.im.proto.h.a();

  private cn.jpush.im.proto.j attachment = cn.jpush.im.proto.j.a();
  private cn.jpush.im.proto.o location = cn.jpush.im.proto.o.a();
  private cn.jpush.im.proto.s sticker = cn.jpush.im.proto.s.a();
  private cn.jpush.im.proto.m voice = cn.jpush.im.proto.m.a();
  private cn.jpush.im.proto.q video = cn.jpush.im.proto.q.a();
  private cn.jpush.im.proto.u file = cn.jpush.im.proto.u.a();


  /**
   * 群组相关
   */
  private cn.jpush.im.proto.ao group = cn.jpush.im.proto.ao.a();


  /**
   * 通知
   */
  private cn.jpush.im.proto.ak notification = cn.jpush.im.proto.ak.a();

  /**
   * 自定义消息
   */
  private cn.jpush.im.proto.aq custom = cn.jpush.im.proto.aq.a();

  /**
   * 扩展
   */
  private cn.jpush.im.proto.am extension = cn.jpush.im.proto.am.a();

  /**
   * 回复
   */
  private cn.jpush.im.proto.b reply = cn.jpush.im.proto.b.a();

  /**
   * 转发
   */
  private cn.jpush.im.proto.f forward = cn.jpush.im.proto.f.a();

  /**
   * 消息状态信息
   */
  private cn.jpush.im.proto.af statusInfo = cn.jpush.im.proto.af.a();

  /**
   * Private, so the only instances are those made by newBuilder and copyBuilder.
   */
  private MessageBuilder2() {}

  /**
   * 读取
   */
  private MessageBuilder2 readFrom(
      final d input, final g extensionRegistry) {
    // Every recognised case ends in continue. Only a zero key, or a default case where
    // input.b(tag) is false, breaks out of the switch and reaches the return below.
    while (true) {
      final int tag = input.a();
      switch (tag) {
        // A zero key leaves the switch, so reading stops here and the builder is returned with
        // what it has so far.
        case 0:break;
        // Keys follow the protobuf layout of field number shifted left by three plus wire type 2.
        // So 0xa is (1<<3)|2 for field 1, and 0x12 is field 2, each matched to the field with the
        // same-numbered bit. If the bit is already set, the current value is loaded into the
        // sub-builder first, so the input merges onto it instead of replacing it.
        case 0xa:
        {
          HeaderBuilder subBuilder = cn.jpush.im.proto.az.j();
          if ((bitField & 0x00000001) == 0x00000001) {
            subBuilder.a(header);
          }
          // The sub-builder is passed with the registry to input.a, and subBuilder.b() then yields
          // the value that goes through the setter. The setter sets the bit, so a second key for
          // the same field will merge.
          input.a(subBuilder, extensionRegistry);
          setHeader(subBuilder.b());
          continue;
        }
        case 0x12:
        {
          ContentBuilder subBuilder = cn.jpush.im.proto.bb.f();
          if ((bitField & 0x00000002) == 0x00000002) {
            subBuilder.a(content);
          }
          input.a(subBuilder, extensionRegistry);
          setContent(subBuilder.b());
          continue;
        }
        case 0x1a:
        {
          SenderBuilder subBuilder = cn.jpush.im.proto.aw.j();
          if ((bitField & 0x00000004) == 0x00000004) {
            subBuilder.a(sender);
          }
          input.a(subBuilder, extensionRegistry);
          setSender(subBuilder.b());
          continue;
        }
        case 0x22:
        {
          ReceiverBuilder subBuilder = cn.jpush.im.proto.as.j();
          if ((bitField & 0x00000008) == 0x00000008) {
            subBuilder.a(receiver);
          }
          input.a(subBuilder, extensionRegistry);
          setReceiver(subBuilder.b());
          continue;
        }
        case 0x2a:
        {
          // The timestamp field is filled from this sub-builder type, as the case, the bit check
          // and the merge method all agree.
          SingleMessageBuilder subBuilder = cn.jpush.im.proto.d.n();
          if ((bitField & 0x00000010) == 0x00000010) {
            subBuilder.a(timestamp);
          }
          input.a(subBuilder, extensionRegistry);
          setTimestamp(subBuilder.b());
          continue;
        }
        case 0x32:
        {
          LongValueBuilder subBuilder = cn.jpush.im.proto.h.f();
          if ((bitField & 0x00000020) == 0x00000020) {
            subBuilder.a(status);
          }
          input.a(subBuilder, extensionRegistry);
          setStatus(subBuilder.b());
          continue;
        }
        case 0x3a:
        {
          LabeledTimeBuilder subBuilder = cn.jpush.im.proto.j.j();
          if ((bitField & 0x00000040) == 0x00000040) {
            subBuilder.a(attachment);
          }
          input.a(subBuilder, extensionRegistry);
          setAttachment(subBuilder.b());
          continue;
        }
        case 0x42:
        {
          IndexedMessageBuilder subBuilder = cn.jpush.im.proto.o.n();
          if ((bitField & 0x00000080) == 0x00000080) {
            subBuilder.a(location);
          }
          input.a(subBuilder, extensionRegistry);
          setLocation(subBuilder.b());
          continue;
        }
        case 0x4a:
        {
          StickerBuilder subBuilder = cn.jpush.im.proto.s.f();
          if ((bitField & 0x00000100) == 0x00000100) {
            subBuilder.a(sticker);
          }
          input.a(subBuilder, extensionRegistry);
          setSticker(subBuilder.b());
          continue;
        }
        case 0x52:
        {
          TimedLongListBuilder subBuilder = cn.jpush.im.proto.m.h();
          if ((bitField & 0x00000200) == 0x00000200) {
            subBuilder.a(voice);
          }
          input.a(subBuilder, extensionRegistry);
          setVoice(subBuilder.b());
          continue;
        }
        case 0x5a:
        {
          CodedLongListBuilder subBuilder = cn.jpush.im.proto.q.h();
          if ((bitField & 0x00000400) == 0x00000400) {
            subBuilder.a(video);
          }
          input.a(subBuilder, extensionRegistry);
          setVideo(subBuilder.b());
          continue;
        }
        case 0x62:
        {
          FileBuilder subBuilder = cn.jpush.im.proto.u.j();
          if ((bitField & 0x00000800) == 0x00000800) {
            subBuilder.a(file);
          }
          input.a(subBuilder, extensionRegistry);
          setFile(subBuilder.b());
          continue;
        }
        // 0x6a is (13<<3)|2, field 13, which maps to bit 0x00001000, the thirteenth bit.
        case 0x6a:
        {
          ImSyncBuilder subBuilder = cn.jpush.im.proto.ao.t();
          if ((bitField & 0x00001000) == 0x00001000) {
            subBuilder.a(group);
          }
          input.a(subBuilder, extensionRegistry);
          setGroup(subBuilder.b());
          continue;
        }
        case 0x72:
        {
          ImListBuilder subBuilder = cn.jpush.im.proto.ak.e();
          if ((bitField & 0x00002000) == 0x00002000) {
            subBuilder.a(notification);
          }
          input.a(subBuilder, extensionRegistry);
          setNotification(subBuilder.b());
          continue;
        }
        case 0x7a:
        {
          // The custom, extension and statusInfo cases finish their sub-builders with a() instead
          // of b(). The merge method below does the same for these three fields.
          CustomBuilder subBuilder = cn.jpush.im.proto.aq.m();
          if ((bitField & 0x00004000) == 0x00004000) {
            subBuilder.a(custom);
          }
          input.a(subBuilder, extensionRegistry);
          setCustom(subBuilder.a());
          continue;
        }
        // 0x82 is (16<<3)|2, field 16. The next case, 0x92, is field 18, so a key for field 17
        // (0x8a) has no case and goes to default. From here on, field n uses bit n-2: field 18
        // uses 0x00010000.
        case 0x82:
        {
          ImStatusBuilder subBuilder = cn.jpush.im.proto.am.i();
          if ((bitField & 0x00008000) == 0x00008000) {
            subBuilder.a(extension);
          }
          input.a(subBuilder, extensionRegistry);
          setExtension(subBuilder.a());
          continue;
        }
        case 0x92:
        {
          ReplyBuilder subBuilder = cn.jpush.im.proto.b.d();
          if ((bitField & 0x00010000) == 0x00010000) {
            subBuilder.a(reply);
          }
          input.a(subBuilder, extensionRegistry);
          setReply(subBuilder.b());
          continue;
        }
        case 0x9a:
        {
          LongListBuilder subBuilder = cn.jpush.im.proto.f.d();
          if ((bitField & 0x00020000) == 0x00020000) {
            subBuilder.a(forward);
          }
          input.a(subBuilder, extensionRegistry);
          setForward(subBuilder.b());
          continue;
        }
        // 0xa2 is (20<<3)|2, field 20, the last case; it maps to the highest bit, 0x00040000.
        case 0xa2:
        {
          ImAckBuilder subBuilder = cn.jpush.im.proto.af.g();
          if ((bitField & 0x00040000) == 0x00040000) {
            subBuilder.a(statusInfo);
          }
          input.a(subBuilder, extensionRegistry);
          setStatusInfo(subBuilder.a());
          continue;
        }
        // Any key without a case is passed to input.b(tag). When that returns false the switch is
        // left and the builder is returned; otherwise reading continues with the next key.
        default:
          if (!input.b(tag)) {
            break;
          }
          continue;
      }
      // Reached only after a break from the switch, that is, from a zero key or a false
      // input.b(tag).
      return this;
    }
  }

  /**
   * 创建消息
   */
  public static MessageBuilder2 newBuilder() {
    // The new builder has bitField zero and every field at its initial value.
    return new MessageBuilder2();
  }

  /**
   * Snapshots this builder with b() and merges the snapshot into a fresh builder. As the fresh
   * builder has no bits set, every field the snapshot reports goes in by plain assignment rather
   * than by merging. Assigning a field on either builder afterwards leaves the other builder's
   * field as it was.
   */
  private MessageBuilder2 copyBuilder() {
    return new MessageBuilder2()
        .a(b());
  }

  /**
   * 创建消息
   * {@inheritDoc}
   */
  public final cn.jpush.im.proto.ab a() {
    // Builds exactly as b() does, then checks result.O(). When that is false it throws m instead
    // of returning; b() returns the same kind of result without this check.
    cn.jpush.im.proto.ab result = b();
    if (!result.O()) {
      throw new m();
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final b a(d input, g extensionRegistry) {
    // This override and b(d, g) below both delegate to readFrom and differ only in declared return
    // type.
    return readFrom(input, extensionRegistry);
  }

  /**
   * Merges other into this builder field by field, in bit order. For each field, the first call of
   * a pair on other (b(), e(), g() and so on up to M()) decides whether the field is taken. The
   * second call (d(), f(), h() and so on up to N()) supplies its value.
   */
  public final MessageBuilder2 a(cn.jpush.im.proto.ab other) {
    // Identity comparison: if other is the very instance ab.a() returns, the builder is returned
    // untouched and no bits change.
    if (other == cn.jpush.im.proto.ab.a()) {
      return this;
    }
    if (other.b()) {
      cn.jpush.im.proto.az other2 = other.d();
      // The incoming value is merged onto the current one only when the bit is already set and the
      // current value is not the initial instance; otherwise it replaces the current value
      // outright. Example: a fresh builder merging an ab whose b() is true stores other.d()
      // directly and sets bit 0x1.
      if ((bitField & 0x00000001) == 0x00000001 &&
          header != cn.jpush.im.proto.az.a()) {
        header = cn.jpush.im.proto.az.a(header).a(other2).b();
      } else {
        header = other2;
      }
      bitField |= 0x00000001;
    }
    if (other.e()) {
      cn.jpush.im.proto.bb other2 = other.f();
      if ((bitField & 0x00000002) == 0x00000002 &&
          content != cn.jpush.im.proto.bb.a()) {
        content =
            cn.jpush.im.proto.bb.a(content).a(other2).b();
      } else {
        content = other2;
      }
      bitField |= 0x00000002;
    }
    if (other.g()) {
      cn.jpush.im.proto.aw other2 = other.h();
      if ((bitField & 0x00000004) == 0x00000004 &&
          sender != cn.jpush.im.proto.aw.a()) {
        sender = cn.jpush.im.proto.aw.a(sender).a(other2).b();
      } else {
        sender = other2;
      }
      bitField |= 0x00000004;
    }
    if (other.i()) {
      cn.jpush.im.proto.as other2 = other.j();
      if ((bitField & 0x00000008) == 0x00000008 &&
          receiver != cn.jpush.im.proto.as.a()) {
        receiver = cn.jpush.im.proto.as.a(receiver).a(other2).b();
      } else {
        receiver = other2;
      }
      bitField |= 0x00000008;
    }
    if (other.k()) {
      cn.jpush.im.proto.d other2 = other.l();
      if ((bitField & 0x00000010) == 0x00000010 &&
          timestamp != cn.jpush.im.proto.d.a()) {
        timestamp = cn.jpush.im.proto.d.a(timestamp).a(other2).b();
      } else {
        timestamp = other2;
      }
      bitField |= 0x00000010;
    }
    if (other.m()) {
      cn.jpush.im.proto.h other2 = other.n();
      if ((bitField & 0x00000020) == 0x00000020 &&
          status != cn.jpush.im.proto.h.a()) {
        status = cn.jpush.im.proto.h.a(status).a(other2).b();
      } else {
        status = other2;
      }
      bitField |= 0x00000020;
    }
    if (other.o()) {
      cn.jpush.im.proto.j other2 = other.p();
      if ((bitField & 0x00000040) == 0x00000040 &&
          attachment != cn.jpush.im.proto.j.a()) {
        attachment = cn.jpush.im.proto.j.a(attachment).a(other2).b();
      } else {
        attachment = other2;
      }
      bitField |= 0x00000040;
    }
    if (other.q()) {
      cn.jpush.im.proto.o other2 = other.r();
      if ((bitField & 0x00000080) == 0x00000080 &&
          location != cn.jpush.im.proto.o.a()) {
        location = cn.jpush.im.proto.o.a(location).a(other2).b();
      } else {
        location = other2;
      }
      bitField |= 0x00000080;
    }
    if (other.s()) {
      cn.jpush.im.proto.s other2 = other.t();
      if ((bitField & 0x00000100) == 0x00000100 &&
          sticker != cn.jpush.im.proto.s.a()) {
        sticker = cn.jpush.im.proto.s.a(sticker).a(other2).b();
      } else {
        sticker = other2;
      }
      bitField |= 0x00000100;
    }
    if (other.u()) {
      cn.jpush.im.proto.m other2 = other.v();
      if ((bitField & 0x00000200) == 0x00000200 &&
          voice != cn.jpush.im.proto.m.a()) {
        voice = cn.jpush.im.proto.m.a(voice).a(other2).b();
      } else {
        voice = other2;
      }
      bitField |= 0x00000200;
    }
    if (other.w()) {
      cn.jpush.im.proto.q other2 = other.x();
      if ((bitField & 0x00000400) == 0x00000400 &&
          video != cn.jpush.im.proto.q.a()) {
        video = cn.jpush.im.proto.q.a(video).a(other2).b();
      } else {
        video = other2;
      }
      bitField |= 0x00000400;
    }
    if (other.y()) {
      cn.jpush.im.proto.u other2 = other.z();
      if ((bitField & 0x00000800) == 0x00000800 &&
          file != cn.jpush.im.proto.u.a()) {
        file = cn.jpush.im.proto.u.a(file).a(other2).b();
      } else {
        file = other2;
      }
      bitField |= 0x00000800;
    }
    if (other.A()) {
      cn.jpush.im.proto.ao other2 = other.B();
      if ((bitField & 0x00001000) == 0x00001000 &&
          group != cn.jpush.im.proto.ao.a()) {
        group = cn.jpush.im.proto.ao.a(group).a(other2).b();
      } else {
        group = other2;
      }
      bitField |= 0x00001000;
    }
    if (other.C()) {
      cn.jpush.im.proto.ak other2 = other.D();
      if ((bitField & 0x00002000) == 0x00002000 &&
          notification != cn.jpush.im.proto.ak.a()) {
        notification = cn.jpush.im.proto.ak.a(notification).a(other2).b();
      } else {
        notification = other2;
      }
      bitField |= 0x00002000;
    }
    if (other.E()) {
      cn.jpush.im.proto.aq other2 = other.F();
      if ((bitField & 0x00004000) == 0x00004000 &&
          custom != cn.jpush.im.proto.aq.a()) {
        // As in readFrom, custom finishes its type's builder with a() rather than b(); extension
        // and statusInfo below do the same.
        custom = cn.jpush.im.proto.aq.a(custom).a(other2).a();
      } else {
        custom = other2;
      }
      bitField |= 0x00004000;
    }
    if (other.G()) {
      cn.jpush.im.proto.am other2 = other.H();
      if ((bitField & 0x00008000) == 0x00008000 &&
          extension != cn.jpush.im.proto.am.a()) {
        extension = cn.jpush.im.proto.am.a(extension).a(other2).a();
      } else {
        extension = other2;
      }
      bitField |= 0x00008000;
    }
    if (other.I()) {
      cn.jpush.im.proto.b other2 = other.J();
      if ((bitField & 0x00010000) == 0x00010000 &&
          reply != cn.jpush.im.proto.b.a()) {
        reply = cn.jpush.im.proto.b.a(reply).a(other2).b();
      } else {
        reply = other2;
      }
      bitField |= 0x00010000;
    }
    if (other.K()) {
      cn.jpush.im.proto.f other2 = other.L();
      if ((bitField & 0x00020000) == 0x00020000 &&
          forward != cn.jpush.im.proto.f.a()) {
        forward = cn.jpush.im.proto.f.a(forward).a(other2).b();
      } else {
        forward = other2;
      }
      bitField |= 0x00020000;
    }
    if (other.M()) {
      cn.jpush.im.proto.af other2 = other.N();
      if ((bitField & 0x00040000) == 0x00040000 &&
          statusInfo != cn.jpush.im.proto.af.a()) {
        statusInfo = cn.jpush.im.proto.af.a(statusInfo).a(other2).a();
      } else {
        statusInfo = other2;
      }
      bitField |= 0x00040000;
    }
    // Returns this builder so the merge can be chained, as copyBuilder does.
    return this;
  }

  /**
   * 设置 消息头
   */
  public final MessageBuilder2 setHeader(
      cn.jpush.im.proto.az value) {
    // Null is rejected before any assignment, so a failed call leaves both header and its bit as
    // they were. Every setter below follows this pattern, each with its own bit.
    if (value == null) {
      throw new NullPointerException();
    }
    header = value;

    bitField |= 0x00000001;
    return this;
  }

  public final MessageBuilder2 setContent(
      cn.jpush.im.proto.bb value) {
    if (value == null) {
      throw new NullPointerException();
    }
    content = value;

    // Bit 0x00000002 belongs to content; readFrom reaches this setter from key 0x12.
    bitField |= 0x00000002;
    return this;
  }

  public final MessageBuilder2 setSender(cn.jpush.im.proto.aw value) {
    if (value == null) {
      throw new NullPointerException();
    }
    sender = value;

    bitField |= 0x00000004;
    return this;
  }

  public final MessageBuilder2 setReceiver(
      cn.jpush.im.proto.as value) {
    if (value == null) {
      throw new NullPointerException();
    }
    receiver = value;

    bitField |= 0x00000008;
    return this;
  }

  public final MessageBuilder2 setTimestamp(
      cn.jpush.im.proto.d value) {
    if (value == null) {
      throw new NullPointerException();
    }
    timestamp = value;

    // Bit 0x00000010, the fifth bit, belongs to timestamp; readFrom reaches it from key 0x2a,
    // field 5.
    bitField |= 0x00000010;
    return this;
  }

  public final MessageBuilder2 setStatus(
      cn.jpush.im.proto.h value) {
    if (value == null) {
      throw new NullPointerException();
    }
    status = value;

    bitField |= 0x00000020;
    return this;
  }

  public final MessageBuilder2 setAttachment(
      cn.jpush.im.proto.j value) {
    if (value == null) {
      throw new NullPointerException();
    }
    attachment = value;

    bitField |= 0x00000040;
    return this;
  }

  public final MessageBuilder2 setLocation(
      cn.jpush.im.proto.o value) {
    if (value == null) {
      throw new NullPointerException();
    }
    location = value;

    bitField |= 0x00000080;
    return this;
  }

  public final MessageBuilder2 setSticker(
      cn.jpush.im.proto.s value) {
    if (value == null) {
      throw new NullPointerException();
    }
    sticker = value;

    bitField |= 0x00000100;
    return this;
  }

  public final MessageBuilder2 setVoice(cn.jpush.im.proto.m value) {
    if (value == null) {
      throw new NullPointerException();
    }
    voice = value;

    bitField |= 0x00000200;
    return this;
  }

  public final MessageBuilder2 setVideo(cn.jpush.im.proto.q value) {
    if (value == null) {
      throw new NullPointerException();
    }
    video = value;

    bitField |= 0x00000400;
    return this;
  }

  public final MessageBuilder2 setFile(cn.jpush.im.proto.u value) {
    if (value == null) {
      throw new NullPointerException();
    }
    file = value;

    bitField |= 0x00000800;
    return this;
  }

  /**
   * Bit 0x00001000 belongs to group; readFrom reaches this setter from key 0x6a.
   */
  public final MessageBuilder2 setGroup(
      cn.jpush.im.proto.ao value) {
    if (value == null) {
      throw new NullPointerException();
    }
    group = value;

    bitField |= 0x00001000;
    return this;
  }

  public final MessageBuilder2 setNotification(
      cn.jpush.im.proto.ak value) {
    if (value == null) {
      throw new NullPointerException();
    }
    notification = value;

    bitField |= 0x00002000;
    return this;
  }

  public final MessageBuilder2 setCustom(
      cn.jpush.im.proto.aq value) {
    if (value == null) {
      throw new NullPointerException();
    }
    custom = value;

    bitField |= 0x00004000;
    return this;
  }

  /**
   * Bit 0x00008000 belongs to extension, the sixteenth bit, reached from key 0x82 (field 16), the
   * last field whose number matches its bit position.
   */
  public final MessageBuilder2 setExtension(
      cn.jpush.im.proto.am value) {
    if (value == null) {
      throw new NullPointerException();
    }
    extension = value;

    bitField |= 0x00008000;
    return this;
  }

  public final MessageBuilder2 setReply(
      cn.jpush.im.proto.b value) {
    if (value == null) {
      throw new NullPointerException();
    }
    reply = value;

    bitField |= 0x00010000;
    return this;
  }

  /**
   * Bit 0x00020000 belongs to forward and is reached from key 0x9a, field 19. It is the eighteenth
   * bit because field 17 has no case.
   */
  public final MessageBuilder2 setForward(
      cn.jpush.im.proto.f value) {
    if (value == null) {
      throw new NullPointerException();
    }
    forward = value;

    bitField |= 0x00020000;
    return this;
  }

  public final MessageBuilder2 setStatusInfo(
      cn.jpush.im.proto.af value) {
    if (value == null) {
      throw new NullPointerException();
    }
    statusInfo = value;

    // statusInfo holds the highest bit, 0x00040000, so a builder with every field set has bitField
    // 0x0007FFFF.
    bitField |= 0x00040000;
    return this;
  }

  public final cn.jpush.im.proto.ab b() {
    // The ab constructor receives this builder and a byte zero. After that, each of the nineteen
    // values is stored with the static ab.a(result, value) whether or not its bit is set, so unset
    // fields carry their initial values into the result.
    cn.jpush.im.proto.ab result = new cn.jpush.im.proto.ab(this, (byte) 0);
    int from_bitField = bitField;
    // to_bitField collects the set bits one by one, so it always ends up equal to bitField masked
    // to its nineteen low bits. Example: after setHeader and setSender, bitField is 0x5 and the
    // result receives 0x5.
    int to_bitField = 0;
    if ((from_bitField & 0x00000001) == 0x00000001) {
      to_bitField |= 0x00000001;
    }
    cn.jpush.im.proto.ab.a(result, header);
    if ((from_bitField & 0x00000002) == 0x00000002) {
      to_bitField |= 0x00000002;
    }
    cn.jpush.im.proto.ab.a(result, content);
    if ((from_bitField & 0x00000004) == 0x00000004) {
      to_bitField |= 0x00000004;
    }
    cn.jpush.im.proto.ab.a(result, sender);
    if ((from_bitField & 0x00000008) == 0x00000008) {
      to_bitField |= 0x00000008;
    }
    cn.jpush.im.proto.ab.a(result, receiver);
    if ((from_bitField & 0x00000010) == 0x00000010) {
      to_bitField |= 0x00000010;
    }
    cn.jpush.im.proto.ab.a(result, timestamp);
    if ((from_bitField & 0x00000020) == 0x00000020) {
      to_bitField |= 0x00000020;
    }
    cn.jpush.im.proto.ab.a(result, status);
    if ((from_bitField & 0x00000040) == 0x00000040) {
      to_bitField |= 0x00000040;
    }
    cn.jpush.im.proto.ab.a(result, attachment);
    if ((from_bitField & 0x00000080) == 0x00000080) {
      to_bitField |= 0x00000080;
    }
    cn.jpush.im.proto.ab.a(result, location);
    if ((from_bitField & 0x00000100) == 0x00000100) {
      to_bitField |= 0x00000100;
    }
    cn.jpush.im.proto.ab.a(result, sticker);
    if ((from_bitField & 0x00000200) == 0x00000200) {
      to_bitField |= 0x00000200;
    }
    cn.jpush.im.proto.ab.a(result, voice);
    if ((from_bitField & 0x00000400) == 0x00000400) {
      to_bitField |= 0x00000400;
    }
    cn.jpush.im.proto.ab.a(result, video);
    if ((from_bitField & 0x00000800) == 0x00000800) {
      to_bitField |= 0x00000800;
    }
    cn.jpush.im.proto.ab.a(result, file);

    if ((from_bitField & 0x00001000) == 0x00001000) {
      to_bitField |= 0x00001000;
    }
    cn.jpush.im.proto.ab.a(result, group);
    if ((from_bitField & 0x00002000) == 0x00002000) {
      to_bitField |= 0x00002000;
    }
    cn.jpush.im.proto.ab.a(result, notification);

    if ((from_bitField & 0x00004000) == 0x00004000) {
      to_bitField |= 0x00004000;
    }
    cn.jpush.im.proto.ab.a(result, custom);

    if ((from_bitField & 0x00008000) == 0x00008000) {
      to_bitField |= 0x00008000;
    }
    cn.jpush.im.proto.ab.a(result, extension);

    if ((from_bitField & 0x00010000) == 0x00010000) {
      to_bitField |= 0x00010000;
    }
    cn.jpush.im.proto.ab.a(result, reply);

    if ((from_bitField & 0x00020000) == 0x00020000) {
      to_bitField |= 0x00020000;
    }
    cn.jpush.im.proto.ab.a(result, forward);

    if ((from_bitField & 0x00040000) == 0x00040000) {
      to_bitField |= 0x00040000;
    }
    cn.jpush.im.proto.ab.a(result, statusInfo);

    // The mask is handed over last, through the ab.a(result, int) overload, after all nineteen
    // values have been stored.
    cn.jpush.im.proto.ab.a(result, to_bitField);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final l b(d input, g extensionRegistry) {
    // Same as a(d, g): readFrom fills this builder in place and returns it.
    return readFrom(input, extensionRegistry);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final b d() {
    // d(), c() and clone() each return a separate builder from copyBuilder and differ only in
    // declared return type.
    return copyBuilder();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final i c() {
    return copyBuilder();
  }

  @Override
  public final Object clone() {
    // Does not call Object.clone. The copy is rebuilt through b() and the merge, so it is a new
    // MessageBuilder2 with the same bits set.
    return copyBuilder();
  }

}
