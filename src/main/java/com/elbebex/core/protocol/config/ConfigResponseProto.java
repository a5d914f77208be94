/*
 * Hand-written protobuf-lite messages for an event config answer. Response carries updateType
 * (field 1), version (field 2) and a repeated EventItem list (field 3), and each EventItem carries
 * four string fields numbered 1 to 4. Callers decode bytes with Response.parseFrom and read the
 * list through getItemCount and getItem. Both classes follow the GeneratedMessageLite pattern: an
 * immutable default instance, a lazily created parser, and a dynamicMethod switch answering the
 * runtime. writeTo and getSerializedSize mirror each other field by field, and each tag in the
 * parse loops must match the field number written there.
 */
package com.elbebex.core.protocol.config;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * The event config answer: message Response { string updateType = 1; string version = 2;
 * repeated EventItem item = 3; } and message EventItem { string eventId = 1; string level = 2;
 * string availableTime = 3; string op = 4; }.
 */
public final class ConfigResponseProto {
    private ConfigResponseProto() {
    }

    public static final class Response extends GeneratedMessageLite<Response, Response.Builder> implements MessageLiteOrBuilder {
        /**
         * An immutable, empty Response. parseFrom and the builders start from it.
         */
        private static final Response defaultInstance;
        /**
         * Created lazily in GET_PARSER with double-checked locking; volatile makes it safe to
         * publish across threads.
         */
        private static volatile Parser<Response> parser;

        static {
            defaultInstance = new Response();
            defaultInstance.makeImmutable();
        }

        /**
         * Empty strings are the proto3 defaults, and an empty value is neither written nor counted
         * in the size.
         */
        public String updateType = "";
        public String version = "";
        /**
         * Starts as the shared empty list, which cannot be modified. The parse loop swaps in a
         * mutable copy before adding the first item.
         */
        private Internal.ProtobufList<EventItem> item = emptyProtobufList();

        private Response() {
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        /**
         * Throws InvalidProtocolBufferException on malformed bytes or on invalid UTF-8 in a string
         * field. Empty input gives a message with empty strings and no items.
         */
        public static Response parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(defaultInstance, data);
        }

        public int getItemCount() {
            return item.size();
        }

        public EventItem getItem(int index) {
            // An index outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException from the
            // list.
            return item.get(index);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Response, Builder> implements MessageLiteOrBuilder {
            private Builder() {
                super(defaultInstance);
            }
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Response();
                case IS_INITIALIZED:
                    return defaultInstance;
                case MAKE_IMMUTABLE:
                    // Freezes the item list once a message is parsed or built, so its list can no
                    // longer change. The string fields need nothing here, since strings are
                    // immutable.
                    item.makeImmutable();
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Response other = (Response) arg1;
                    // When merging, each non-empty string of other replaces the matching one here,
                    // and an empty one leaves the existing value.
                    updateType = visitor.visitString(!updateType.isEmpty(), updateType, !other.updateType.isEmpty(), other.updateType);
                    version = visitor.visitString(!version.isEmpty(), version, !other.version.isEmpty(), other.version);
                    // When merging, other's items are appended after this message's items, keeping
                    // both orders.
                    item = visitor.visitList(item, other.item);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                    try {
                        boolean done = false;
                        while (!done) {
                            // A tag combines the field number and the wire type. 10, 18 and 26 are
                            // fields 1, 2 and 3, all length-delimited, and 0 marks the end of
                            // input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    updateType = input.readStringRequireUtf8();
                                    break;
                                case 18:
                                    version = input.readStringRequireUtf8();
                                    break;
                                case 26:
                                    // The list cannot be modified while it is the shared empty
                                    // list or after makeImmutable, so it is copied before the
                                    // first add.
                                    if (!item.isModifiable()) {
                                        item = mutableCopy(item);
                                    }
                                    // Each occurrence of field 3 adds one EventItem, read with
                                    // EventItem's parser and the same extension registry. The
                                    // items keep their order on the wire.
                                    item.add(input.readMessage(EventItem.defaultInstance.getParserForType(), registry));
                                    break;
                                default:
                                    // Unknown fields are skipped. skipField returns false for an
                                    // end-group tag, which ends this message.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors leave as a RuntimeException wrapping an
                        // InvalidProtocolBufferException that carries the partly filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    // The parsed values are in this instance's fields; the default instance
                    // returned here carries none of them.
                    return defaultInstance;
                }
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Response.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!updateType.isEmpty()) {
                output.writeString(1, updateType);
            }
            if (!version.isEmpty()) {
                output.writeString(2, version);
            }
            // Each item is written as its own length-delimited field 3, in list order.
            for (EventItem element : item) {
                output.writeMessage(3, element);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // Reuses the size cached by an earlier call; -1 means it has not been computed yet.
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!updateType.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, updateType);
            }
            if (!version.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, version);
            }
            for (EventItem element : item) {
                // computeMessageSize adds the tag and the length prefix to the item's own size.
                // For example, an item of 10 bytes costs 1 + 1 + 10 = 12.
                size += CodedOutputStream.computeMessageSize(3, element);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }

    /**
     * One entry of Response's item list, with four string fields that are each empty when absent.
     * Its Builder has no setters, so values come only from parsing.
     */
    public static final class EventItem extends GeneratedMessageLite<EventItem, EventItem.Builder> implements MessageLiteOrBuilder {
        /**
         * An immutable, empty EventItem, whose parser reads each nested item in Response's parse
         * loop.
         */
        private static final EventItem defaultInstance;
        /**
         * Created lazily in GET_PARSER with double-checked locking, like Response's parser.
         */
        private static volatile Parser<EventItem> parser;

        static {
            defaultInstance = new EventItem();
            defaultInstance.makeImmutable();
        }

        /**
         * An empty string means the field was absent, and an empty value is neither written nor
         * counted in the size.
         */
        public String eventId = "";
        public String level = "";
        public String availableTime = "";
        public String op = "";

        private EventItem() {
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<EventItem, Builder> implements MessageLiteOrBuilder {
            private Builder() {
                super(defaultInstance);
            }
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new EventItem();
                case IS_INITIALIZED:
                    return defaultInstance;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    EventItem other = (EventItem) arg1;
                    // When merging, each non-empty string of other replaces the matching one here,
                    // and empty ones leave the existing values.
                    eventId = visitor.visitString(!eventId.isEmpty(), eventId, !other.eventId.isEmpty(), other.eventId);
                    level = visitor.visitString(!level.isEmpty(), level, !other.level.isEmpty(), other.level);
                    availableTime = visitor.visitString(!availableTime.isEmpty(), availableTime, !other.availableTime.isEmpty(), other.availableTime);
                    op = visitor.visitString(!op.isEmpty(), op, !other.op.isEmpty(), other.op);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    try {
                        boolean done = false;
                        while (!done) {
                            // Tags 10, 18, 26 and 34 are fields 1 to 4, all length-delimited
                            // strings, and 0 ends the input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    eventId = input.readStringRequireUtf8();
                                    break;
                                case 18:
                                    level = input.readStringRequireUtf8();
                                    break;
                                case 26:
                                    // availableTime is kept as the raw string; nothing here parses
                                    // it as a time.
                                    availableTime = input.readStringRequireUtf8();
                                    break;
                                case 34:
                                    op = input.readStringRequireUtf8();
                                    break;
                                default:
                                    // Unknown fields are skipped; an end-group tag ends this
                                    // nested message.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors leave as a RuntimeException around an
                        // InvalidProtocolBufferException that carries the partly filled item.
                        // Response's parse loop sees the failure through readMessage.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    return defaultInstance;
                }
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (EventItem.class) {
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                    }
                    return parser;
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            // Fields are written in number order, and only when non-empty.
            if (!eventId.isEmpty()) {
                output.writeString(1, eventId);
            }
            if (!level.isEmpty()) {
                output.writeString(2, level);
            }
            if (!availableTime.isEmpty()) {
                output.writeString(3, availableTime);
            }
            if (!op.isEmpty()) {
                output.writeString(4, op);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!eventId.isEmpty()) {
                size += CodedOutputStream.computeStringSize(1, eventId);
            }
            if (!level.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, level);
            }
            if (!availableTime.isEmpty()) {
                // For availableTime "3600" this adds 1 tag byte + 1 length byte + 4 bytes = 6.
                size += CodedOutputStream.computeStringSize(3, availableTime);
            }
            if (!op.isEmpty()) {
                size += CodedOutputStream.computeStringSize(4, op);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }
}
