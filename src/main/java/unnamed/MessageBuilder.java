/*
 * Collects two optional nested values, a primary ad and a secondary ab, into a z message, and
 * records in a bit mask which of them are set. Values come in through the setters or through
 * readFields, which decodes a protobuf stream and merges a repeated field into the value already
 * held. buildPartial copies both values and the mask into a new z. build and buildParsed then
 * throw when its g() returns false. The copy methods rebuild a fresh builder from that partial
 * result.
 */
package unnamed;

import cn.jpush.im.proto.ab;
import cn.jpush.im.proto.ad;
import cn.jpush.im.proto.z;
import com.google.protobuf.jpush.b;
import com.google.protobuf.jpush.d;
import com.google.protobuf.jpush.g;
import com.google.protobuf.jpush.j;
import com.google.protobuf.jpush.l;
import com.google.protobuf.jpush.m;

public final class MessageBuilder extends com.google.protobuf.jpush.i
{
    /**
     * Presence mask: bit 1 is set once primary is assigned and bit 2 once secondary is; no code
     * here clears them.
     */
    private int bits;
    private ad primary;
    private ab secondary;

    /**
     * Both fields start at their types' default instances, so buildPartial never passes null,
     * while the mask stays zero.
     */
    private MessageBuilder()
    {
        primary = ad.a();
        secondary = ab.a();
    }

    /**
     * Does the same check as build, but reports a failure as a j carrying the message text of a
     * new m.
     */
    public static z buildParsed(MessageBuilder messagebuilder) throws j
    {
        z message = messagebuilder.buildPartial();
        if(!message.g())
            throw new j((new m()).getMessage());
        else
            return message;
    }

    public static MessageBuilder newBuilder()
    {
        return new MessageBuilder();
    }

    // Reads tagged fields until the end tag or a tag that cannot be skipped.
    private MessageBuilder readFields(d input, g registry)
    {
        while(true)
        {
            // A tag packs the field number and wire type as number << 3 | type, so 10 is field 1
            // and 18 is field 2, both length-delimited; a tag of 0 ends the loop.
            int i = input.a();
            switch(i)
            {
            case 0: // '\0'
                return this;

            case 10: // '\n'
                ImContentBuilder contentBuilder = ad.p();
                // If primary is already present, its contents are loaded first so the newly read
                // bytes merge into them rather than replace them.
                if((bits & 1) == 1)
                    contentBuilder.a(primary);
                input.a(contentBuilder, registry);
                setPrimary(contentBuilder.b());
                continue;

            case 18: // '\022'
                MessageBuilder2 messagebuilder2 = ab.P();
                if((bits & 2) == 2)
                    messagebuilder2.a(secondary);
                input.a(messagebuilder2, registry);
                setSecondary(messagebuilder2.b());
                continue;

            // Other fields are skipped; when input.b returns false, parsing stops and the builder
            // is returned as read so far.
            default:
                if(!input.b(i))
                    return this;
                continue;
            }
        }
    }

    private MessageBuilder copyMerged()
    {
        MessageBuilder messagebuilder = new MessageBuilder();
        z message = buildPartial();
        if(message != z.a())
        {
            if(message.b())
            {
                ad impcontent = message.d();
                // The copy is new with a zero mask, so this test fails and the value is taken as
                // is; the bit set below keeps presence across the copy.
                if((messagebuilder.bits & 1) == 1 && messagebuilder.primary != ad.a())
                    messagebuilder.primary = ad.a(messagebuilder.primary).a(impcontent).b();
                else
                    messagebuilder.primary = impcontent;
                messagebuilder.bits |= 1;
            }
            if(message.e())
            {
                ab secondaryContent = message.f();
                if((messagebuilder.bits & 2) == 2 && messagebuilder.secondary != ab.a())
                    messagebuilder.secondary = ab.a(messagebuilder.secondary).a(secondaryContent).b();
                else
                    messagebuilder.secondary = secondaryContent;
                messagebuilder.bits |= 2;
            }
        }
        return messagebuilder;
    }

    /**
     * Both fields are always handed over, unset ones as defaults; only the mask j marks presence,
     * e.g. bits 2 gives j 2.
     */
    private z buildPartial()
    {
        z message = new z(this, (byte) 0);
        int i = bits;
        int j = 0;
        if((i & 1) == 1)
            j = 1;
        z.a(message, primary);
        if((i & 2) == 2)
            j |= 2;
        z.a(message, secondary);
        z.a(message, j);
        return message;
    }

    public final z build()
    {
        z message = buildPartial();
        if(!message.g())
            throw new m();
        else
            return message;
    }

    @Override
    public final b a(d input, g registry)
    {
        return readFields(input, registry);
    }

    /**
     * Rejects null so the mask never marks a null value as present; returns this for chaining.
     */
    public final MessageBuilder setSecondary(ab secondaryContent)
    {
        if(secondaryContent == null)
        {
            throw new NullPointerException();
        } else
        {
            secondary = secondaryContent;
            bits |= 2;
            return this;
        }
    }

    public final MessageBuilder setPrimary(ad impcontent)
    {
        if(impcontent == null)
        {
            throw new NullPointerException();
        } else
        {
            primary = impcontent;
            bits |= 1;
            return this;
        }
    }

    @Override
    public final l b(d input, g registry)
    {
        return readFields(input, registry);
    }

    /**
     * c, clone and d each return a separate builder made by copyMerged.
     */
    @Override
    public final com.google.protobuf.jpush.i c()
    {
        return copyMerged();
    }

    @Override
    public final Object clone()
    {
        return copyMerged();
    }

    @Override
    public final b d()
    {
        return copyMerged();
    }
}
