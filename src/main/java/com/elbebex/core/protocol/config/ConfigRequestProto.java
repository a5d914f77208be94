/*
 * A hand-written protobuf-lite message with one string field, version, numbered 1. It follows the
 * GeneratedMessageLite pattern: an immutable default instance built in a static block, and a
 * Builder that copies on write. dynamicMethod answers the runtime's requests for new instances,
 * merging, stream parsing and the parser. writeTo and getSerializedSize must agree on which fields
 * are written, because the runtime sizes its output from the latter.
 */
package com.elbebex.core.protocol.config;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * The event config request (pid 06001001): message Request { string version = 1; }.
 */
public final class ConfigRequestProto {
    private ConfigRequestProto() {
    }

    public static final class Request extends GeneratedMessageLite<Request, Request.Builder> implements MessageLiteOrBuilder {
        /**
         * A shared, immutable, empty message. Builders start from it, and parsing is done against
         * it.
         */
        private static final Request defaultInstance;
        /**
         * Created lazily in GET_PARSER with double-checked locking. volatile makes the published
         * parser visible to every thread.
         */
        private static volatile Parser<Request> parser;

        static {
            defaultInstance = new Request();
            defaultInstance.makeImmutable();
        }

        /**
         * The empty string is the proto3 default and stands for a field that is absent on the
         * wire.
         */
        public String version = "";

        private Request() {
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Request, Builder> implements MessageLiteOrBuilder {
            private Builder() {
                super(defaultInstance);
            }

            public Builder setVersion(String value) {
                // Rejects null because writeTo and getSerializedSize call isEmpty on the field.
                if (value == null) {
                    throw new NullPointerException();
                }
                // If the message being built is still shared, it is copied first, so messages
                // returned by earlier build calls stay unchanged.
                copyOnWrite();
                ((Request) instance).version = value;
                return this;
            }
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Request();
                case IS_INITIALIZED:
                    // The message has no required fields, so it is always initialized; a non-null
                    // result tells the runtime so.
                    return defaultInstance;
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Request other = (Request) arg1;
                    // When merging, a non-empty version in other replaces this one, and an empty
                    // one leaves this one as it is.
                    version = visitor.visitString(!version.isEmpty(), version, !other.version.isEmpty(), other.version);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    try {
                        boolean done = false;
                        while (!done) {
                            // A tag is the field number shifted left three bits plus the wire
                            // type. 10 is field 1 with the length-delimited wire type, and 0 means
                            // end of input.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    // Bytes that are not valid UTF-8 raise
                                    // InvalidProtocolBufferException.
                                    version = input.readStringRequireUtf8();
                                    break;
                                default:
                                    // Unknown fields are skipped, so messages with extra fields
                                    // can still be read. skipField returns false on an end-group
                                    // tag, which also ends this message.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave dynamicMethod as a RuntimeException wrapping an
                        // InvalidProtocolBufferException that carries the partly read message. The
                        // protobuf runtime unwraps it for parseFrom callers.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    // The parsed value is in this instance's fields, not in the default instance
                    // returned here.
                    return defaultInstance;
                }
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    if (parser == null) {
                        synchronized (Request.class) {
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
            // An empty version is not written, so a default message serialises to zero bytes.
            if (!version.isEmpty()) {
                output.writeString(1, version);
            }
        }

        @Override
        public int getSerializedSize() {
            // Reuses the size cached by an earlier call; -1 means it has not been computed yet.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!version.isEmpty()) {
                // For version "1.0" this adds 1 tag byte + 1 length byte + 3 string bytes = 5.
                size += CodedOutputStream.computeStringSize(1, version);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }
}
