/*
 * Protocol buffer lite message with six string fields numbered 1 to 6, in the style of generated
 * code. GeneratedMessageLite drives most operations through dynamicMethod, which creates instances
 * and builders, merges fields, parses from a stream and hands out the shared default instance and
 * parser. writeTo and getSerializedSize encode only non-empty fields. The Builder edits a private
 * copy of the message via copyOnWrite and has setters for the first three fields only, so fields 4
 * to 6 can be filled only by parsing or merging.
 */
package com.melrara.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ProfileProto {

    public interface ProfileInfoOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class ProfileInfo extends GeneratedMessageLite<ProfileInfo, ProfileInfo.Builder> implements ProfileInfoOrBuilder {
        /**
         * Empty message used as the default instance, as the starting point for builders and as
         * the prototype for the parser.
         */
        private static final ProfileInfo defaultInstance;

        static {
            defaultInstance = new ProfileInfo();
            // Marked immutable right after creation so that it can be shared.
            defaultInstance.makeImmutable();
        }

        private ProfileInfo() {
        }

        public static Builder newBuilder() {
            // Returns a Builder that starts from the empty default message.
            return defaultInstance.toBuilder();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ProfileInfo, Builder> implements ProfileInfoOrBuilder {
            private Builder() {
                // The builder starts from the shared default instance; copyOnWrite gives it a
                // mutable copy before the first change.
                super(defaultInstance);
            }


            public Builder setField1(String value) {
                // copyOnWrite runs before the null check, so a null value still triggers the copy,
                // then throws NullPointerException and leaves the field unchanged. The other two
                // setters follow the same pattern.
                copyOnWrite();
                if (value == null) {
                    throw new NullPointerException();
                }
                ((ProfileInfo) instance).field1 = value;
                return this;
            }

            public Builder setField2(String value) {
                copyOnWrite();
                if (value == null) {
                    throw new NullPointerException();
                }
                ((ProfileInfo) instance).field2 = value;
                return this;
            }

            public Builder setField3(String value) {
                copyOnWrite();
                if (value == null) {
                    throw new NullPointerException();
                }
                ((ProfileInfo) instance).field3 = value;
                return this;
            }

        }


        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            // Dispatches the operations that GeneratedMessageLite requests; any case not handled
            // here throws UnsupportedOperationException.
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ProfileInfo();
                }
                case IS_INITIALIZED: {
                    // A non-null result reports the message as initialized; with no required
                    // fields, it always is.
                    return defaultInstance;
                }
                case MAKE_IMMUTABLE: {
                    // Nothing to freeze, because every field is an immutable String.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    // For each field, the visitor chooses between this value and other's, using
                    // non-emptiness as the has-value flag. With the merge visitor, a non-empty
                    // value in other replaces this one.
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    ProfileInfo other = (ProfileInfo) arg1;
                    field1 = visitor.visitString(!field1.isEmpty(), field1,
                            !other.field1.isEmpty(), other.field1);
                    field2 = visitor.visitString(!field2.isEmpty(), field2,
                            !other.field2.isEmpty(), other.field2);
                    field3 = visitor.visitString(!field3.isEmpty(), field3,
                            !other.field3.isEmpty(), other.field3);
                    field4 = visitor.visitString(!field4.isEmpty(), field4,
                            !other.field4.isEmpty(), other.field4);
                    field5 = visitor.visitString(!field5.isEmpty(), field5,
                            !other.field5.isEmpty(), other.field5);
                    field6 = visitor.visitString(!field6.isEmpty(), field6,
                            !other.field6.isEmpty(), other.field6);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    // Reads tags until the end of input (tag 0) or until skipField returns false;
                    // unknown tags are skipped.
                    CodedInputStream input = (CodedInputStream) arg0;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!input.skipField(tag)) {
                                        done = true;
                                    }
                                    break;
                                }
                                // A tag is the field number shifted left three bits plus wire type
                                // 2 for length-delimited data: field 1 gives 1 << 3 | 2 = 10, and
                                // field 6 gives 50.
                                case 10: {
                                    // Invalid UTF-8 is rejected with
                                    // InvalidProtocolBufferException, which is handled below.
                                    field1 = input.readStringRequireUtf8();
                                    break;
                                }
                                case 18: {
                                    field2 = input.readStringRequireUtf8();
                                    break;
                                }
                                case 26: {
                                    field3 = input.readStringRequireUtf8();
                                    break;
                                }
                                case 34: {
                                    field4 = input.readStringRequireUtf8();
                                    break;
                                }
                                case 42: {
                                    field5 = input.readStringRequireUtf8();
                                    break;
                                }
                                case 50: {
                                    field6 = input.readStringRequireUtf8();
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException ignore) {
                            // Parse errors are wrapped in a RuntimeException with the partially
                            // read message attached.
                            throw new RuntimeException(ignore.setUnfinishedMessage(this));
                        } catch (IOException ignore) {
                            // Other I/O errors are first turned into
                            // InvalidProtocolBufferException, so both failure paths carry the same
                            // exception type.
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            ignore.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // MERGE_FROM_STREAM has no return of its own and falls through to here after its
                // loop, returning the default instance.
                case GET_DEFAULT_INSTANCE: {
                    return defaultInstance;
                }
                case GET_PARSER: {
                    // Lazy creation with double-checked locking on the volatile parser field.
                    if (null == parser) {
                        synchronized (ProfileInfo.class) {
                            if (null == parser) {
                                // The parser builds new messages from the default instance and
                                // fills them through the MERGE_FROM_STREAM case.
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(defaultInstance);
                            }
                        }
                    }
                    return parser;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * An empty string stands for an unset field; writeTo and getSerializedSize skip empty
         * fields.
         */
        private String field1 = "";
        private String field2 = "";
        private String field3 = "";
        private String field4 = "";
        private String field5 = "";
        private String field6 = "";

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fields are written in field-number order.
            if (!this.field1.isEmpty()) {
                output.writeString(1, this.field1);
            }
            if (!this.field2.isEmpty()) {
                output.writeString(2, this.field2);
            }
            if (!this.field3.isEmpty()) {
                output.writeString(3, this.field3);
            }
            if (!this.field4.isEmpty()) {
                output.writeString(4, this.field4);
            }
            if (!this.field5.isEmpty()) {
                output.writeString(5, this.field5);
            }
            if (!this.field6.isEmpty()) {
                output.writeString(6, this.field6);
            }
        }

        @Override
        public int getSerializedSize() {
            // memoizedSerializedSize holds -1 until a size has been computed; any other value is
            // returned as is.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!this.field1.isEmpty()) {
                // computeStringSize counts the tag, the length prefix and the bytes: a 5-byte
                // ASCII string in field 1 costs 1 + 1 + 5 = 7 bytes.
                size += CodedOutputStream.computeStringSize(1, this.field1);
            }
            if (!this.field2.isEmpty()) {
                size += CodedOutputStream.computeStringSize(2, this.field2);
            }
            if (!this.field3.isEmpty()) {
                size += CodedOutputStream.computeStringSize(3, this.field3);
            }
            if (!this.field4.isEmpty()) {
                size += CodedOutputStream.computeStringSize(4, this.field4);
            }
            if (!this.field5.isEmpty()) {
                size += CodedOutputStream.computeStringSize(5, this.field5);
            }
            if (!this.field6.isEmpty()) {
                size += CodedOutputStream.computeStringSize(6, this.field6);
            }
            // Stores the total so that later calls return it without recounting.
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Parser for ProfileProto.ProfileInfo
         */
        private static volatile Parser<ProfileInfo> parser;
    }
}
