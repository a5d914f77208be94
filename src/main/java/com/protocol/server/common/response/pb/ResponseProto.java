/*
 * Holds the two string fields of the error body and connects them to the protobuf lite runtime.
 * parseFrom hands the bytes to GeneratedMessageLite, which drives dynamicMethod to make a mutable
 * instance and fill it from the stream. writeTo and getSerializedSize write the same two fields.
 * One frozen default instance, made in the static block, backs the builder, the parser and the
 * default-instance queries.
 */
package com.protocol.server.common.response.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * The error body of a packet answer whose return code is not 0:
 * message Response { string retCode = 1; string retMsg = 2; }.
 */
public final class ResponseProto {
    private ResponseProto() {
    }

    public static final class Response extends GeneratedMessageLite<Response, Response.Builder> implements MessageLiteOrBuilder {
        private static final Response defaultInstance;
        private static volatile Parser<Response> parser;

        static {
            // Frozen at class load, before any builder or parser uses it.
            defaultInstance = new Response();
            defaultInstance.makeImmutable();
        }

        /**
         * Empty is also what an absent field reads back as.
         */
        public String retCode = "";
        public String retMsg = "";

        private Response() {
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static Response parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(defaultInstance, data);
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
                // A non-null answer means initialized; with no required fields, the default
                // instance serves.
                case IS_INITIALIZED:
                    return defaultInstance;
                // Nothing to freeze, since both fields are immutable strings.
                case MAKE_IMMUTABLE:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case VISIT: {
                    Visitor visitor = (Visitor) arg0;
                    Response other = (Response) arg1;
                    // The visitor gets each side's value and whether it is non-empty, which serves
                    // as presence in proto3; a merge keeps the other message's value when that
                    // value is non-empty.
                    retCode = visitor.visitString(!retCode.isEmpty(), retCode, !other.retCode.isEmpty(), other.retCode);
                    retMsg = visitor.visitString(!retMsg.isEmpty(), retMsg, !other.retMsg.isEmpty(), other.retMsg);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    try {
                        boolean done = false;
                        while (!done) {
                            // A tag is the field number times 8 plus the wire type: 10 is field 1
                            // and 18 is field 2, both with wire type 2 (length-delimited).
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                case 10:
                                    retCode = input.readStringRequireUtf8();
                                    break;
                                case 18:
                                    retMsg = input.readStringRequireUtf8();
                                    break;
                                default:
                                    // Unknown fields are skipped and dropped; skipField returns
                                    // false on an end-group tag, which also stops the loop.
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so both failures leave in
                        // a RuntimeException that carries the half-filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                    // The fields went into this object; the returned value is not the parsed
                    // message.
                    return defaultInstance;
                }
                case GET_DEFAULT_INSTANCE:
                    return defaultInstance;
                case GET_PARSER:
                    // Double-checked locking on the volatile field creates the parser once, on
                    // first request.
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
            // Empty strings are left out, so an empty field and a missing field give the same
            // bytes.
            if (!retCode.isEmpty()) {
                output.writeString(1, retCode);
            }
            if (!retMsg.isEmpty()) {
                output.writeString(2, retMsg);
            }
        }

        @Override
        public int getSerializedSize() {
            // -1 means not yet computed; once stored, the size is returned as is, so it is only
            // correct while the fields keep the values it was computed from.
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (!retCode.isEmpty()) {
                // Tag byte, length varint and UTF-8 bytes: a retCode of 0001 costs 1 + 1 + 4 = 6
                // bytes.
                size += CodedOutputStream.computeStringSize(1, retCode);
            }
            if (!retMsg.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, retMsg);
            }
            memoizedSerializedSize = size;
            return size;
        }
    }
}
