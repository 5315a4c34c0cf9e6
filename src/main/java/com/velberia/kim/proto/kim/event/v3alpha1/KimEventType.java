package com.velberia.kim.proto.kim.event.v3alpha1;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.velberia.kim.proto.event.v3.EventTypeOuterClass;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KimEventType {
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n'kim/event/v3alpha1/kim_event_type.proto\u0012\u0012kim.event.v3alpha1\u001a\u0019event/v3/event_type.proto\"9\n\u0011QueryEventRequest\u0012$\n\u0005query\u0018\u0001 \u0001(\u000b2\u0015.event.v3.QueryEvents\"@\n\u0012QueryEventResponse\u0012*\n\u0006result\u0018\u0001 \u0001(\u000b2\u001a.event.v3.QueryEventsReply\"H\n\u0019QueryEventByOffsetRequest\u0012+\n\u0005query\u0018\u0001 \u0001(\u000b2\u001c.event.v3.QueryEventByOffset\"O\n\u001aQueryEventByOffsetResponse\u00121\n\u0006result\u0018\u0001 \u0001(\u000b2!.event.v3.QueryEventByOffsetReply\"J\n\u001aQueryEventMaxOffsetRequest\u0012,\n\u0005query\u0018\u0001 \u0001(\u000b2\u001d.event.v3.QueryEventMaxOffset\"Q\n\u001bQueryEventMaxOffsetResponse\u00122\n\u0006result\u0018\u0001 \u0001(\u000b2\".event.v3.QueryEventMaxOffsetReplyB+\n)com.kingsoft.kim.proto.kim.event.v3alpha1b\u0006proto3"},
            new Descriptors.FileDescriptor[]{EventTypeOuterClass.getDescriptor()});
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventRequest_descriptor = getDescriptor()
            .getMessageTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventResponse_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_fieldAccessorTable;

    static {
        internal_static_kim_event_v3alpha1_QueryEventRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventRequest_descriptor,
                new String[]{"Query"});
        internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_kim_event_v3alpha1_QueryEventResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor,
                new String[]{"Result"});
        internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor,
                new String[]{"Query"});
        internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor = getDescriptor().getMessageTypes().get(3);
        internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor,
                new String[]{"Result"});
        internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor = getDescriptor().getMessageTypes().get(4);
        internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor,
                new String[]{"Query"});
        internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor = getDescriptor().getMessageTypes().get(5);
        internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor,
                new String[]{"Result"});
        EventTypeOuterClass.getDescriptor();
    }

    private KimEventType() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public interface QueryEventRequestOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEvents getQuery();

        EventTypeOuterClass.QueryEventsOrBuilder getQueryOrBuilder();

        boolean hasQuery();
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static final class QueryEventRequest extends GeneratedMessageV3 implements QueryEventRequestOrBuilder {
        public static final int QUERY_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventRequest DEFAULT_INSTANCE = new QueryEventRequest();
        private static final Parser<QueryEventRequest> PARSER = new AbstractParser<QueryEventRequest>() {
            public QueryEventRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventRequest(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEvents query_;

        private QueryEventRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventRequest() {
        }

        private QueryEventRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEvents.Builder subBuilder = null;
                                if (this.query_ != null) {
                                    subBuilder = this.query_.toBuilder();
                                }

                                this.query_ = (EventTypeOuterClass.QueryEvents) input.readMessage(EventTypeOuterClass.QueryEvents.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.query_);
                                    this.query_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventRequest_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventRequest.Builder(parent);
        }

        public static QueryEventRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventRequest.Builder newBuilder(QueryEventRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventRequest.Builder() : (new QueryEventRequest.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventRequest();
        }

        public static Parser<QueryEventRequest> parser() {
            return PARSER;
        }

        public Parser<QueryEventRequest> getParserForType() {
            return PARSER;
        }

        public QueryEventRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventRequest.class, QueryEventRequest.Builder.class);
        }

        public boolean hasQuery() {
            return this.query_ != null;
        }

        public EventTypeOuterClass.QueryEvents getQuery() {
            return this.query_ == null ? EventTypeOuterClass.QueryEvents.getDefaultInstance() : this.query_;
        }

        public EventTypeOuterClass.QueryEventsOrBuilder getQueryOrBuilder() {
            return getQuery();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.query_ != null) {
                output.writeMessage(1, this.getQuery());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.query_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getQuery());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventRequest)) {
                return super.equals(obj);
            } else {
                QueryEventRequest other = (QueryEventRequest) obj;
                boolean result = true;
                result = result && this.hasQuery() == other.hasQuery();
                if (this.hasQuery()) {
                    result = result && this.getQuery().equals(other.getQuery());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasQuery()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getQuery().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data);
        }

        public static QueryEventRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data);
        }

        public static QueryEventRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data);
        }

        public static QueryEventRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventRequest parseFrom(InputStream input) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventRequest parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventRequest parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventRequest.Builder> implements QueryEventRequestOrBuilder {
            private EventTypeOuterClass.QueryEvents query_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEvents, EventTypeOuterClass.QueryEvents.Builder, EventTypeOuterClass.QueryEventsOrBuilder> queryBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventRequest_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventRequest.class, QueryEventRequest.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventRequest.Builder clear() {
                super.clear();
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventRequest_descriptor;
            }

            public QueryEventRequest getDefaultInstanceForType() {
                return QueryEventRequest.getDefaultInstance();
            }

            public QueryEventRequest build() {
                QueryEventRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventRequest buildPartial() {
                QueryEventRequest result = new QueryEventRequest(this);
                if (this.queryBuilder_ == null) {
                    result.query_ = this.query_;
                } else {
                    result.query_ = (EventTypeOuterClass.QueryEvents) this.queryBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventRequest.Builder clone() {
                return (QueryEventRequest.Builder) super.clone();
            }

            public QueryEventRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventRequest.Builder) super.setField(field, value);
            }

            public QueryEventRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventRequest.Builder) super.clearField(field);
            }

            public QueryEventRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventRequest.Builder) super.clearOneof(oneof);
            }

            public QueryEventRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventRequest.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventRequest.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventRequest.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventRequest) {
                    return this.mergeFrom((QueryEventRequest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventRequest.Builder mergeFrom(QueryEventRequest other) {
                if (other == QueryEventRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasQuery()) {
                        this.mergeQuery(other.getQuery());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventRequest parsedMessage = null;

                try {
                    parsedMessage = (QueryEventRequest) QueryEventRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasQuery() {
                return this.queryBuilder_ != null || this.query_ != null;
            }

            public EventTypeOuterClass.QueryEvents getQuery() {
                if (this.queryBuilder_ == null) {
                    return this.query_ == null ? EventTypeOuterClass.QueryEvents.getDefaultInstance() : this.query_;
                } else {
                    return (EventTypeOuterClass.QueryEvents) this.queryBuilder_.getMessage();
                }
            }

            public QueryEventRequest.Builder setQuery(EventTypeOuterClass.QueryEvents value) {
                if (this.queryBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.query_ = value;
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventRequest.Builder setQuery(EventTypeOuterClass.QueryEvents.Builder builderForValue) {
                if (this.queryBuilder_ == null) {
                    this.query_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventRequest.Builder mergeQuery(EventTypeOuterClass.QueryEvents value) {
                if (this.queryBuilder_ == null) {
                    if (this.query_ != null) {
                        this.query_ = EventTypeOuterClass.QueryEvents.newBuilder(this.query_).mergeFrom(value).buildPartial();
                    } else {
                        this.query_ = value;
                    }

                    this.onChanged();
                } else {
                    this.queryBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventRequest.Builder clearQuery() {
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                    this.onChanged();
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEvents.Builder getQueryBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEvents.Builder) this.getQueryFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventsOrBuilder getQueryOrBuilder() {
                if (this.queryBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventsOrBuilder) this.queryBuilder_.getMessageOrBuilder();
                } else {
                    return this.query_ == null ? EventTypeOuterClass.QueryEvents.getDefaultInstance() : this.query_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEvents, EventTypeOuterClass.QueryEvents.Builder, EventTypeOuterClass.QueryEventsOrBuilder> getQueryFieldBuilder() {
                if (this.queryBuilder_ == null) {
                    this.queryBuilder_ = new SingleFieldBuilderV3<>(this.getQuery(), this.getParentForChildren(), this.isClean());
                    this.query_ = null;
                }

                return this.queryBuilder_;
            }

            public final QueryEventRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventRequest.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventRequest.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

    }

    public interface QueryEventResponseOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEventsReply getResult();

        EventTypeOuterClass.QueryEventsReplyOrBuilder getResultOrBuilder();

        boolean hasResult();
    }

    public static final class QueryEventResponse extends GeneratedMessageV3 implements QueryEventResponseOrBuilder {
        public static final int RESULT_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventResponse DEFAULT_INSTANCE = new QueryEventResponse();
        private static final Parser<QueryEventResponse> PARSER = new AbstractParser<QueryEventResponse>() {
            public QueryEventResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventResponse(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEventsReply result_;

        private QueryEventResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventResponse() {
        }

        private QueryEventResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEventsReply.Builder subBuilder = null;
                                if (this.result_ != null) {
                                    subBuilder = this.result_.toBuilder();
                                }

                                this.result_ = (EventTypeOuterClass.QueryEventsReply) input.readMessage(EventTypeOuterClass.QueryEventsReply.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.result_);
                                    this.result_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventResponse.Builder(parent);
        }

        public static QueryEventResponse.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventResponse.Builder newBuilder(QueryEventResponse prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventResponse.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventResponse.Builder() : (new QueryEventResponse.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventResponse();
        }

        public static Parser<QueryEventResponse> parser() {
            return PARSER;
        }

        public Parser<QueryEventResponse> getParserForType() {
            return PARSER;
        }

        public QueryEventResponse getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventResponse.class, QueryEventResponse.Builder.class);
        }

        public boolean hasResult() {
            return this.result_ != null;
        }

        public EventTypeOuterClass.QueryEventsReply getResult() {
            return this.result_ == null ? EventTypeOuterClass.QueryEventsReply.getDefaultInstance() : this.result_;
        }

        public EventTypeOuterClass.QueryEventsReplyOrBuilder getResultOrBuilder() {
            return this.getResult();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.result_ != null) {
                output.writeMessage(1, this.getResult());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.result_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getResult());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventResponse)) {
                return super.equals(obj);
            } else {
                QueryEventResponse other = (QueryEventResponse) obj;
                boolean result = true;
                result = result && this.hasResult() == other.hasResult();
                if (this.hasResult()) {
                    result = result && this.getResult().equals(other.getResult());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasResult()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getResult().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data);
        }

        public static QueryEventResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data);
        }

        public static QueryEventResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data);
        }

        public static QueryEventResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventResponse parseFrom(InputStream input) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventResponse parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventResponse parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventResponse.Builder> implements QueryEventResponseOrBuilder {
            private EventTypeOuterClass.QueryEventsReply result_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventsReply, EventTypeOuterClass.QueryEventsReply.Builder, EventTypeOuterClass.QueryEventsReplyOrBuilder> resultBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventResponse.class, QueryEventResponse.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventResponse.Builder clear() {
                super.clear();
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventResponse_descriptor;
            }

            public QueryEventResponse getDefaultInstanceForType() {
                return QueryEventResponse.getDefaultInstance();
            }

            public QueryEventResponse build() {
                QueryEventResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventResponse buildPartial() {
                QueryEventResponse result = new QueryEventResponse(this);
                if (this.resultBuilder_ == null) {
                    result.result_ = this.result_;
                } else {
                    result.result_ = (EventTypeOuterClass.QueryEventsReply) this.resultBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventResponse.Builder clone() {
                return (QueryEventResponse.Builder) super.clone();
            }

            public QueryEventResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventResponse.Builder) super.setField(field, value);
            }

            public QueryEventResponse.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventResponse.Builder) super.clearField(field);
            }

            public QueryEventResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventResponse.Builder) super.clearOneof(oneof);
            }

            public QueryEventResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventResponse.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventResponse.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventResponse.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventResponse) {
                    return this.mergeFrom((QueryEventResponse) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventResponse.Builder mergeFrom(QueryEventResponse other) {
                if (other == QueryEventResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasResult()) {
                        this.mergeResult(other.getResult());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventResponse parsedMessage = null;

                try {
                    parsedMessage = (QueryEventResponse) QueryEventResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventResponse) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasResult() {
                return this.resultBuilder_ != null || this.result_ != null;
            }

            public EventTypeOuterClass.QueryEventsReply getResult() {
                if (this.resultBuilder_ == null) {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventsReply.getDefaultInstance() : this.result_;
                } else {
                    return (EventTypeOuterClass.QueryEventsReply) this.resultBuilder_.getMessage();
                }
            }

            public QueryEventResponse.Builder setResult(EventTypeOuterClass.QueryEventsReply value) {
                if (this.resultBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.result_ = value;
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventResponse.Builder setResult(EventTypeOuterClass.QueryEventsReply.Builder builderForValue) {
                if (this.resultBuilder_ == null) {
                    this.result_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventResponse.Builder mergeResult(EventTypeOuterClass.QueryEventsReply value) {
                if (this.resultBuilder_ == null) {
                    if (this.result_ != null) {
                        this.result_ = EventTypeOuterClass.QueryEventsReply.newBuilder(this.result_).mergeFrom(value).buildPartial();
                    } else {
                        this.result_ = value;
                    }

                    this.onChanged();
                } else {
                    this.resultBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventResponse.Builder clearResult() {
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                    this.onChanged();
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEventsReply.Builder getResultBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEventsReply.Builder) this.getResultFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventsReplyOrBuilder getResultOrBuilder() {
                if (this.resultBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventsReplyOrBuilder) this.resultBuilder_.getMessageOrBuilder();
                } else {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventsReply.getDefaultInstance() : this.result_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventsReply, EventTypeOuterClass.QueryEventsReply.Builder, EventTypeOuterClass.QueryEventsReplyOrBuilder> getResultFieldBuilder() {
                if (this.resultBuilder_ == null) {
                    this.resultBuilder_ = new SingleFieldBuilderV3<>(this.getResult(), this.getParentForChildren(), this.isClean());
                    this.result_ = null;
                }

                return this.resultBuilder_;
            }

            public final QueryEventResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventResponse.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventResponse.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface QueryEventByOffsetRequestOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEventByOffset getQuery();

        EventTypeOuterClass.QueryEventByOffsetOrBuilder getQueryOrBuilder();

        boolean hasQuery();
    }

    public static final class QueryEventByOffsetRequest extends GeneratedMessageV3 implements QueryEventByOffsetRequestOrBuilder {
        public static final int QUERY_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventByOffsetRequest DEFAULT_INSTANCE = new QueryEventByOffsetRequest();
        private static final Parser<QueryEventByOffsetRequest> PARSER = new AbstractParser<QueryEventByOffsetRequest>() {
            public QueryEventByOffsetRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventByOffsetRequest(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEventByOffset query_;

        private QueryEventByOffsetRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventByOffsetRequest() {
        }

        private QueryEventByOffsetRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEventByOffset.Builder subBuilder = null;
                                if (this.query_ != null) {
                                    subBuilder = this.query_.toBuilder();
                                }

                                this.query_ = (EventTypeOuterClass.QueryEventByOffset) input.readMessage(EventTypeOuterClass.QueryEventByOffset.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.query_);
                                    this.query_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventByOffsetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventByOffsetRequest.Builder(parent);
        }

        public static QueryEventByOffsetRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventByOffsetRequest.Builder newBuilder(QueryEventByOffsetRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventByOffsetRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventByOffsetRequest.Builder() : (new QueryEventByOffsetRequest.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventByOffsetRequest();
        }

        public static Parser<QueryEventByOffsetRequest> parser() {
            return PARSER;
        }

        public Parser<QueryEventByOffsetRequest> getParserForType() {
            return PARSER;
        }

        public QueryEventByOffsetRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventByOffsetRequest.class, QueryEventByOffsetRequest.Builder.class);
        }

        public boolean hasQuery() {
            return this.query_ != null;
        }

        public EventTypeOuterClass.QueryEventByOffset getQuery() {
            return this.query_ == null ? EventTypeOuterClass.QueryEventByOffset.getDefaultInstance() : this.query_;
        }

        public EventTypeOuterClass.QueryEventByOffsetOrBuilder getQueryOrBuilder() {
            return this.getQuery();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.query_ != null) {
                output.writeMessage(1, this.getQuery());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.query_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getQuery());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventByOffsetRequest)) {
                return super.equals(obj);
            } else {
                QueryEventByOffsetRequest other = (QueryEventByOffsetRequest) obj;
                boolean result = true;
                result = result && this.hasQuery() == other.hasQuery();
                if (this.hasQuery()) {
                    result = result && this.getQuery().equals(other.getQuery());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasQuery()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getQuery().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventByOffsetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetRequest parseFrom(InputStream input) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventByOffsetRequest parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventByOffsetRequest parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventByOffsetRequest.Builder> implements QueryEventByOffsetRequestOrBuilder {
            private EventTypeOuterClass.QueryEventByOffset query_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventByOffset, EventTypeOuterClass.QueryEventByOffset.Builder, EventTypeOuterClass.QueryEventByOffsetOrBuilder> queryBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventByOffsetRequest.class, QueryEventByOffsetRequest.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventByOffsetRequest.Builder clear() {
                super.clear();
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetRequest_descriptor;
            }

            public QueryEventByOffsetRequest getDefaultInstanceForType() {
                return QueryEventByOffsetRequest.getDefaultInstance();
            }

            public QueryEventByOffsetRequest build() {
                QueryEventByOffsetRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventByOffsetRequest buildPartial() {
                QueryEventByOffsetRequest result = new QueryEventByOffsetRequest(this);
                if (this.queryBuilder_ == null) {
                    result.query_ = this.query_;
                } else {
                    result.query_ = (EventTypeOuterClass.QueryEventByOffset) this.queryBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventByOffsetRequest.Builder clone() {
                return (QueryEventByOffsetRequest.Builder) super.clone();
            }

            public QueryEventByOffsetRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventByOffsetRequest.Builder) super.setField(field, value);
            }

            public QueryEventByOffsetRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventByOffsetRequest.Builder) super.clearField(field);
            }

            public QueryEventByOffsetRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventByOffsetRequest.Builder) super.clearOneof(oneof);
            }

            public QueryEventByOffsetRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventByOffsetRequest.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventByOffsetRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventByOffsetRequest.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventByOffsetRequest.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventByOffsetRequest) {
                    return this.mergeFrom((QueryEventByOffsetRequest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventByOffsetRequest.Builder mergeFrom(QueryEventByOffsetRequest other) {
                if (other == QueryEventByOffsetRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasQuery()) {
                        this.mergeQuery(other.getQuery());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventByOffsetRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventByOffsetRequest parsedMessage = null;

                try {
                    parsedMessage = (QueryEventByOffsetRequest) QueryEventByOffsetRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventByOffsetRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasQuery() {
                return this.queryBuilder_ != null || this.query_ != null;
            }

            public EventTypeOuterClass.QueryEventByOffset getQuery() {
                if (this.queryBuilder_ == null) {
                    return this.query_ == null ? EventTypeOuterClass.QueryEventByOffset.getDefaultInstance() : this.query_;
                } else {
                    return (EventTypeOuterClass.QueryEventByOffset) this.queryBuilder_.getMessage();
                }
            }

            public QueryEventByOffsetRequest.Builder setQuery(EventTypeOuterClass.QueryEventByOffset value) {
                if (this.queryBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.query_ = value;
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventByOffsetRequest.Builder setQuery(EventTypeOuterClass.QueryEventByOffset.Builder builderForValue) {
                if (this.queryBuilder_ == null) {
                    this.query_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventByOffsetRequest.Builder mergeQuery(EventTypeOuterClass.QueryEventByOffset value) {
                if (this.queryBuilder_ == null) {
                    if (this.query_ != null) {
                        this.query_ = EventTypeOuterClass.QueryEventByOffset.newBuilder(this.query_).mergeFrom(value).buildPartial();
                    } else {
                        this.query_ = value;
                    }

                    this.onChanged();
                } else {
                    this.queryBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventByOffsetRequest.Builder clearQuery() {
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                    this.onChanged();
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEventByOffset.Builder getQueryBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEventByOffset.Builder) this.getQueryFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventByOffsetOrBuilder getQueryOrBuilder() {
                if (this.queryBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventByOffsetOrBuilder) this.queryBuilder_.getMessageOrBuilder();
                } else {
                    return this.query_ == null ? EventTypeOuterClass.QueryEventByOffset.getDefaultInstance() : this.query_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventByOffset, EventTypeOuterClass.QueryEventByOffset.Builder, EventTypeOuterClass.QueryEventByOffsetOrBuilder> getQueryFieldBuilder() {
                if (this.queryBuilder_ == null) {
                    this.queryBuilder_ = new SingleFieldBuilderV3<>(this.getQuery(), this.getParentForChildren(), this.isClean());
                    this.query_ = null;
                }

                return this.queryBuilder_;
            }

            public final QueryEventByOffsetRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventByOffsetRequest.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventByOffsetRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventByOffsetRequest.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface QueryEventByOffsetResponseOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEventByOffsetReply getResult();

        EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder getResultOrBuilder();

        boolean hasResult();
    }

    public static final class QueryEventByOffsetResponse extends GeneratedMessageV3 implements QueryEventByOffsetResponseOrBuilder {
        public static final int RESULT_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventByOffsetResponse DEFAULT_INSTANCE = new QueryEventByOffsetResponse();
        private static final Parser<QueryEventByOffsetResponse> PARSER = new AbstractParser<QueryEventByOffsetResponse>() {
            public QueryEventByOffsetResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventByOffsetResponse(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEventByOffsetReply result_;

        private QueryEventByOffsetResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventByOffsetResponse() {
        }

        private QueryEventByOffsetResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEventByOffsetReply.Builder subBuilder = null;
                                if (this.result_ != null) {
                                    subBuilder = this.result_.toBuilder();
                                }

                                this.result_ = (EventTypeOuterClass.QueryEventByOffsetReply) input.readMessage(EventTypeOuterClass.QueryEventByOffsetReply.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.result_);
                                    this.result_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventByOffsetResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventByOffsetResponse.Builder(parent);
        }

        public static QueryEventByOffsetResponse.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventByOffsetResponse.Builder newBuilder(QueryEventByOffsetResponse prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventByOffsetResponse.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventByOffsetResponse.Builder() : (new QueryEventByOffsetResponse.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventByOffsetResponse();
        }

        public static Parser<QueryEventByOffsetResponse> parser() {
            return PARSER;
        }

        public Parser<QueryEventByOffsetResponse> getParserForType() {
            return PARSER;
        }

        public QueryEventByOffsetResponse getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventByOffsetResponse.class, QueryEventByOffsetResponse.Builder.class);
        }

        public boolean hasResult() {
            return this.result_ != null;
        }

        public EventTypeOuterClass.QueryEventByOffsetReply getResult() {
            return this.result_ == null ? EventTypeOuterClass.QueryEventByOffsetReply.getDefaultInstance() : this.result_;
        }

        public EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder getResultOrBuilder() {
            return this.getResult();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.result_ != null) {
                output.writeMessage(1, this.getResult());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.result_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getResult());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventByOffsetResponse)) {
                return super.equals(obj);
            } else {
                QueryEventByOffsetResponse other = (QueryEventByOffsetResponse) obj;
                boolean result = true;
                result = result && this.hasResult() == other.hasResult();
                if (this.hasResult()) {
                    result = result && this.getResult().equals(other.getResult());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasResult()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getResult().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventByOffsetResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventByOffsetResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventByOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventByOffsetResponse parseFrom(InputStream input) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventByOffsetResponse parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventByOffsetResponse parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventByOffsetResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventByOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventByOffsetResponse.Builder> implements QueryEventByOffsetResponseOrBuilder {
            private EventTypeOuterClass.QueryEventByOffsetReply result_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventByOffsetReply, EventTypeOuterClass.QueryEventByOffsetReply.Builder, EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder> resultBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventByOffsetResponse.class, QueryEventByOffsetResponse.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventByOffsetResponse.Builder clear() {
                super.clear();
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventByOffsetResponse_descriptor;
            }

            public QueryEventByOffsetResponse getDefaultInstanceForType() {
                return QueryEventByOffsetResponse.getDefaultInstance();
            }

            public QueryEventByOffsetResponse build() {
                QueryEventByOffsetResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventByOffsetResponse buildPartial() {
                QueryEventByOffsetResponse result = new QueryEventByOffsetResponse(this);
                if (this.resultBuilder_ == null) {
                    result.result_ = this.result_;
                } else {
                    result.result_ = (EventTypeOuterClass.QueryEventByOffsetReply) this.resultBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventByOffsetResponse.Builder clone() {
                return (QueryEventByOffsetResponse.Builder) super.clone();
            }

            public QueryEventByOffsetResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventByOffsetResponse.Builder) super.setField(field, value);
            }

            public QueryEventByOffsetResponse.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventByOffsetResponse.Builder) super.clearField(field);
            }

            public QueryEventByOffsetResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventByOffsetResponse.Builder) super.clearOneof(oneof);
            }

            public QueryEventByOffsetResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventByOffsetResponse.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventByOffsetResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventByOffsetResponse.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventByOffsetResponse.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventByOffsetResponse) {
                    return this.mergeFrom((QueryEventByOffsetResponse) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventByOffsetResponse.Builder mergeFrom(QueryEventByOffsetResponse other) {
                if (other == QueryEventByOffsetResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasResult()) {
                        this.mergeResult(other.getResult());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventByOffsetResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventByOffsetResponse parsedMessage = null;

                try {
                    parsedMessage = (QueryEventByOffsetResponse) QueryEventByOffsetResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventByOffsetResponse) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasResult() {
                return this.resultBuilder_ != null || this.result_ != null;
            }

            public EventTypeOuterClass.QueryEventByOffsetReply getResult() {
                if (this.resultBuilder_ == null) {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventByOffsetReply.getDefaultInstance() : this.result_;
                } else {
                    return (EventTypeOuterClass.QueryEventByOffsetReply) this.resultBuilder_.getMessage();
                }
            }

            public QueryEventByOffsetResponse.Builder setResult(EventTypeOuterClass.QueryEventByOffsetReply value) {
                if (this.resultBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.result_ = value;
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventByOffsetResponse.Builder setResult(EventTypeOuterClass.QueryEventByOffsetReply.Builder builderForValue) {
                if (this.resultBuilder_ == null) {
                    this.result_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventByOffsetResponse.Builder mergeResult(EventTypeOuterClass.QueryEventByOffsetReply value) {
                if (this.resultBuilder_ == null) {
                    if (this.result_ != null) {
                        this.result_ = EventTypeOuterClass.QueryEventByOffsetReply.newBuilder(this.result_).mergeFrom(value).buildPartial();
                    } else {
                        this.result_ = value;
                    }

                    this.onChanged();
                } else {
                    this.resultBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventByOffsetResponse.Builder clearResult() {
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                    this.onChanged();
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEventByOffsetReply.Builder getResultBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEventByOffsetReply.Builder) this.getResultFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder getResultOrBuilder() {
                if (this.resultBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder) this.resultBuilder_.getMessageOrBuilder();
                } else {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventByOffsetReply.getDefaultInstance() : this.result_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventByOffsetReply, EventTypeOuterClass.QueryEventByOffsetReply.Builder, EventTypeOuterClass.QueryEventByOffsetReplyOrBuilder> getResultFieldBuilder() {
                if (this.resultBuilder_ == null) {
                    this.resultBuilder_ = new SingleFieldBuilderV3<>(this.getResult(), this.getParentForChildren(), this.isClean());
                    this.result_ = null;
                }

                return this.resultBuilder_;
            }

            public final QueryEventByOffsetResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventByOffsetResponse.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventByOffsetResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventByOffsetResponse.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface QueryEventMaxOffsetRequestOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEventMaxOffset getQuery();

        EventTypeOuterClass.QueryEventMaxOffsetOrBuilder getQueryOrBuilder();

        boolean hasQuery();
    }

    public static final class QueryEventMaxOffsetRequest extends GeneratedMessageV3 implements QueryEventMaxOffsetRequestOrBuilder {
        public static final int QUERY_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventMaxOffsetRequest DEFAULT_INSTANCE = new QueryEventMaxOffsetRequest();
        private static final Parser<QueryEventMaxOffsetRequest> PARSER = new AbstractParser<QueryEventMaxOffsetRequest>() {
            public QueryEventMaxOffsetRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventMaxOffsetRequest(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEventMaxOffset query_;

        private QueryEventMaxOffsetRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventMaxOffsetRequest() {
        }

        private QueryEventMaxOffsetRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEventMaxOffset.Builder subBuilder = null;
                                if (this.query_ != null) {
                                    subBuilder = this.query_.toBuilder();
                                }

                                this.query_ = (EventTypeOuterClass.QueryEventMaxOffset) input.readMessage(EventTypeOuterClass.QueryEventMaxOffset.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.query_);
                                    this.query_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventMaxOffsetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventMaxOffsetRequest.Builder(parent);
        }

        public static QueryEventMaxOffsetRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventMaxOffsetRequest.Builder newBuilder(QueryEventMaxOffsetRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventMaxOffsetRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventMaxOffsetRequest.Builder() : (new QueryEventMaxOffsetRequest.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventMaxOffsetRequest();
        }

        public static Parser<QueryEventMaxOffsetRequest> parser() {
            return PARSER;
        }

        public Parser<QueryEventMaxOffsetRequest> getParserForType() {
            return PARSER;
        }

        public QueryEventMaxOffsetRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventMaxOffsetRequest.class, QueryEventMaxOffsetRequest.Builder.class);
        }

        public boolean hasQuery() {
            return this.query_ != null;
        }

        public EventTypeOuterClass.QueryEventMaxOffset getQuery() {
            return this.query_ == null ? EventTypeOuterClass.QueryEventMaxOffset.getDefaultInstance() : this.query_;
        }

        public EventTypeOuterClass.QueryEventMaxOffsetOrBuilder getQueryOrBuilder() {
            return this.getQuery();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.query_ != null) {
                output.writeMessage(1, this.getQuery());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.query_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getQuery());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventMaxOffsetRequest)) {
                return super.equals(obj);
            } else {
                QueryEventMaxOffsetRequest other = (QueryEventMaxOffsetRequest) obj;
                boolean result = true;
                result = result && this.hasQuery() == other.hasQuery();
                if (this.hasQuery()) {
                    result = result && this.getQuery().equals(other.getQuery());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasQuery()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getQuery().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventMaxOffsetRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetRequest) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetRequest parseFrom(InputStream input) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventMaxOffsetRequest parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventMaxOffsetRequest parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetRequest) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventMaxOffsetRequest.Builder> implements QueryEventMaxOffsetRequestOrBuilder {
            private EventTypeOuterClass.QueryEventMaxOffset query_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventMaxOffset, EventTypeOuterClass.QueryEventMaxOffset.Builder, EventTypeOuterClass.QueryEventMaxOffsetOrBuilder> queryBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventMaxOffsetRequest.class, QueryEventMaxOffsetRequest.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventMaxOffsetRequest.Builder clear() {
                super.clear();
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetRequest_descriptor;
            }

            public QueryEventMaxOffsetRequest getDefaultInstanceForType() {
                return QueryEventMaxOffsetRequest.getDefaultInstance();
            }

            public QueryEventMaxOffsetRequest build() {
                QueryEventMaxOffsetRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventMaxOffsetRequest buildPartial() {
                QueryEventMaxOffsetRequest result = new QueryEventMaxOffsetRequest(this);
                if (this.queryBuilder_ == null) {
                    result.query_ = this.query_;
                } else {
                    result.query_ = (EventTypeOuterClass.QueryEventMaxOffset) this.queryBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventMaxOffsetRequest.Builder clone() {
                return (QueryEventMaxOffsetRequest.Builder) super.clone();
            }

            public QueryEventMaxOffsetRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventMaxOffsetRequest.Builder) super.setField(field, value);
            }

            public QueryEventMaxOffsetRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventMaxOffsetRequest.Builder) super.clearField(field);
            }

            public QueryEventMaxOffsetRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventMaxOffsetRequest.Builder) super.clearOneof(oneof);
            }

            public QueryEventMaxOffsetRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventMaxOffsetRequest.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventMaxOffsetRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventMaxOffsetRequest.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventMaxOffsetRequest.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventMaxOffsetRequest) {
                    return this.mergeFrom((QueryEventMaxOffsetRequest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventMaxOffsetRequest.Builder mergeFrom(QueryEventMaxOffsetRequest other) {
                if (other == QueryEventMaxOffsetRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasQuery()) {
                        this.mergeQuery(other.getQuery());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventMaxOffsetRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventMaxOffsetRequest parsedMessage = null;

                try {
                    parsedMessage = (QueryEventMaxOffsetRequest) QueryEventMaxOffsetRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventMaxOffsetRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasQuery() {
                return this.queryBuilder_ != null || this.query_ != null;
            }

            public EventTypeOuterClass.QueryEventMaxOffset getQuery() {
                if (this.queryBuilder_ == null) {
                    return this.query_ == null ? EventTypeOuterClass.QueryEventMaxOffset.getDefaultInstance() : this.query_;
                } else {
                    return (EventTypeOuterClass.QueryEventMaxOffset) this.queryBuilder_.getMessage();
                }
            }

            public QueryEventMaxOffsetRequest.Builder setQuery(EventTypeOuterClass.QueryEventMaxOffset value) {
                if (this.queryBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.query_ = value;
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventMaxOffsetRequest.Builder setQuery(EventTypeOuterClass.QueryEventMaxOffset.Builder builderForValue) {
                if (this.queryBuilder_ == null) {
                    this.query_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.queryBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventMaxOffsetRequest.Builder mergeQuery(EventTypeOuterClass.QueryEventMaxOffset value) {
                if (this.queryBuilder_ == null) {
                    if (this.query_ != null) {
                        this.query_ = EventTypeOuterClass.QueryEventMaxOffset.newBuilder(this.query_).mergeFrom(value).buildPartial();
                    } else {
                        this.query_ = value;
                    }

                    this.onChanged();
                } else {
                    this.queryBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventMaxOffsetRequest.Builder clearQuery() {
                if (this.queryBuilder_ == null) {
                    this.query_ = null;
                    this.onChanged();
                } else {
                    this.query_ = null;
                    this.queryBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEventMaxOffset.Builder getQueryBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEventMaxOffset.Builder) this.getQueryFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventMaxOffsetOrBuilder getQueryOrBuilder() {
                if (this.queryBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventMaxOffsetOrBuilder) this.queryBuilder_.getMessageOrBuilder();
                } else {
                    return this.query_ == null ? EventTypeOuterClass.QueryEventMaxOffset.getDefaultInstance() : this.query_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventMaxOffset, EventTypeOuterClass.QueryEventMaxOffset.Builder, EventTypeOuterClass.QueryEventMaxOffsetOrBuilder> getQueryFieldBuilder() {
                if (this.queryBuilder_ == null) {
                    this.queryBuilder_ = new SingleFieldBuilderV3<>(this.getQuery(), this.getParentForChildren(), this.isClean());
                    this.query_ = null;
                }

                return this.queryBuilder_;
            }

            public final QueryEventMaxOffsetRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventMaxOffsetRequest.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventMaxOffsetRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventMaxOffsetRequest.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface QueryEventMaxOffsetResponseOrBuilder extends MessageOrBuilder {
        EventTypeOuterClass.QueryEventMaxOffsetReply getResult();

        EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder getResultOrBuilder();

        boolean hasResult();
    }

    public static final class QueryEventMaxOffsetResponse extends GeneratedMessageV3 implements QueryEventMaxOffsetResponseOrBuilder {
        public static final int RESULT_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final QueryEventMaxOffsetResponse DEFAULT_INSTANCE = new QueryEventMaxOffsetResponse();
        private static final Parser<QueryEventMaxOffsetResponse> PARSER = new AbstractParser<QueryEventMaxOffsetResponse>() {
            public QueryEventMaxOffsetResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new QueryEventMaxOffsetResponse(input, extensionRegistry);
            }
        };
        private byte memoizedIsInitialized = -1;
        private EventTypeOuterClass.QueryEventMaxOffsetReply result_;

        private QueryEventMaxOffsetResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private QueryEventMaxOffsetResponse() {
        }

        private QueryEventMaxOffsetResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (true) {
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                EventTypeOuterClass.QueryEventMaxOffsetReply.Builder subBuilder = null;
                                if (this.result_ != null) {
                                    subBuilder = this.result_.toBuilder();
                                }

                                this.result_ = (EventTypeOuterClass.QueryEventMaxOffsetReply) input.readMessage(EventTypeOuterClass.QueryEventMaxOffsetReply.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.result_);
                                    this.result_ = subBuilder.buildPartial();
                                }
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    }

                    return;
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static QueryEventMaxOffsetResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new QueryEventMaxOffsetResponse.Builder(parent);
        }

        public static QueryEventMaxOffsetResponse.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static QueryEventMaxOffsetResponse.Builder newBuilder(QueryEventMaxOffsetResponse prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public QueryEventMaxOffsetResponse.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new QueryEventMaxOffsetResponse.Builder() : (new QueryEventMaxOffsetResponse.Builder()).mergeFrom(this);
        }

        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new QueryEventMaxOffsetResponse();
        }

        public static Parser<QueryEventMaxOffsetResponse> parser() {
            return PARSER;
        }

        public Parser<QueryEventMaxOffsetResponse> getParserForType() {
            return PARSER;
        }

        public QueryEventMaxOffsetResponse getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventMaxOffsetResponse.class, QueryEventMaxOffsetResponse.Builder.class);
        }

        public boolean hasResult() {
            return this.result_ != null;
        }

        public EventTypeOuterClass.QueryEventMaxOffsetReply getResult() {
            return this.result_ == null ? EventTypeOuterClass.QueryEventMaxOffsetReply.getDefaultInstance() : this.result_;
        }

        public EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder getResultOrBuilder() {
            return this.getResult();
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.result_ != null) {
                output.writeMessage(1, this.getResult());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.result_ != null) {
                    size += CodedOutputStream.computeMessageSize(1, this.getResult());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof QueryEventMaxOffsetResponse)) {
                return super.equals(obj);
            } else {
                QueryEventMaxOffsetResponse other = (QueryEventMaxOffsetResponse) obj;
                boolean result = true;
                result = result && this.hasResult() == other.hasResult();
                if (this.hasResult()) {
                    result = result && this.getResult().equals(other.getResult());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;
                hash = 19 * hash + getDescriptor().hashCode();
                if (this.hasResult()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getResult().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static QueryEventMaxOffsetResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data);
        }

        public static QueryEventMaxOffsetResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (QueryEventMaxOffsetResponse) PARSER.parseFrom(data, extensionRegistry);
        }

        public static QueryEventMaxOffsetResponse parseFrom(InputStream input) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventMaxOffsetResponse parseDelimitedFrom(InputStream input) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static QueryEventMaxOffsetResponse parseFrom(CodedInputStream input) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static QueryEventMaxOffsetResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (QueryEventMaxOffsetResponse) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<QueryEventMaxOffsetResponse.Builder> implements QueryEventMaxOffsetResponseOrBuilder {
            private EventTypeOuterClass.QueryEventMaxOffsetReply result_;
            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventMaxOffsetReply, EventTypeOuterClass.QueryEventMaxOffsetReply.Builder, EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder> resultBuilder_;

            public static Descriptors.Descriptor getDescriptor() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(QueryEventMaxOffsetResponse.class, QueryEventMaxOffsetResponse.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }

            }

            public QueryEventMaxOffsetResponse.Builder clear() {
                super.clear();
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_kim_event_v3alpha1_QueryEventMaxOffsetResponse_descriptor;
            }

            public QueryEventMaxOffsetResponse getDefaultInstanceForType() {
                return QueryEventMaxOffsetResponse.getDefaultInstance();
            }

            public QueryEventMaxOffsetResponse build() {
                QueryEventMaxOffsetResponse result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public QueryEventMaxOffsetResponse buildPartial() {
                QueryEventMaxOffsetResponse result = new QueryEventMaxOffsetResponse(this);
                if (this.resultBuilder_ == null) {
                    result.result_ = this.result_;
                } else {
                    result.result_ = (EventTypeOuterClass.QueryEventMaxOffsetReply) this.resultBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            public QueryEventMaxOffsetResponse.Builder clone() {
                return (QueryEventMaxOffsetResponse.Builder) super.clone();
            }

            public QueryEventMaxOffsetResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventMaxOffsetResponse.Builder) super.setField(field, value);
            }

            public QueryEventMaxOffsetResponse.Builder clearField(Descriptors.FieldDescriptor field) {
                return (QueryEventMaxOffsetResponse.Builder) super.clearField(field);
            }

            public QueryEventMaxOffsetResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (QueryEventMaxOffsetResponse.Builder) super.clearOneof(oneof);
            }

            public QueryEventMaxOffsetResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (QueryEventMaxOffsetResponse.Builder) super.setRepeatedField(field, index, value);
            }

            public QueryEventMaxOffsetResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (QueryEventMaxOffsetResponse.Builder) super.addRepeatedField(field, value);
            }

            public QueryEventMaxOffsetResponse.Builder mergeFrom(Message other) {
                if (other instanceof QueryEventMaxOffsetResponse) {
                    return this.mergeFrom((QueryEventMaxOffsetResponse) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public QueryEventMaxOffsetResponse.Builder mergeFrom(QueryEventMaxOffsetResponse other) {
                if (other == QueryEventMaxOffsetResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasResult()) {
                        this.mergeResult(other.getResult());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                return true;
            }

            public QueryEventMaxOffsetResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                QueryEventMaxOffsetResponse parsedMessage = null;

                try {
                    parsedMessage = (QueryEventMaxOffsetResponse) QueryEventMaxOffsetResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (QueryEventMaxOffsetResponse) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasResult() {
                return this.resultBuilder_ != null || this.result_ != null;
            }

            public EventTypeOuterClass.QueryEventMaxOffsetReply getResult() {
                if (this.resultBuilder_ == null) {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventMaxOffsetReply.getDefaultInstance() : this.result_;
                } else {
                    return (EventTypeOuterClass.QueryEventMaxOffsetReply) this.resultBuilder_.getMessage();
                }
            }

            public QueryEventMaxOffsetResponse.Builder setResult(EventTypeOuterClass.QueryEventMaxOffsetReply value) {
                if (this.resultBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.result_ = value;
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(value);
                }

                return this;
            }

            public QueryEventMaxOffsetResponse.Builder setResult(EventTypeOuterClass.QueryEventMaxOffsetReply.Builder builderForValue) {
                if (this.resultBuilder_ == null) {
                    this.result_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.resultBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            public QueryEventMaxOffsetResponse.Builder mergeResult(EventTypeOuterClass.QueryEventMaxOffsetReply value) {
                if (this.resultBuilder_ == null) {
                    if (this.result_ != null) {
                        this.result_ = EventTypeOuterClass.QueryEventMaxOffsetReply.newBuilder(this.result_).mergeFrom(value).buildPartial();
                    } else {
                        this.result_ = value;
                    }

                    this.onChanged();
                } else {
                    this.resultBuilder_.mergeFrom(value);
                }

                return this;
            }

            public QueryEventMaxOffsetResponse.Builder clearResult() {
                if (this.resultBuilder_ == null) {
                    this.result_ = null;
                    this.onChanged();
                } else {
                    this.result_ = null;
                    this.resultBuilder_ = null;
                }

                return this;
            }

            public EventTypeOuterClass.QueryEventMaxOffsetReply.Builder getResultBuilder() {
                this.onChanged();
                return (EventTypeOuterClass.QueryEventMaxOffsetReply.Builder) this.getResultFieldBuilder().getBuilder();
            }

            public EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder getResultOrBuilder() {
                if (this.resultBuilder_ != null) {
                    return (EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder) this.resultBuilder_.getMessageOrBuilder();
                } else {
                    return this.result_ == null ? EventTypeOuterClass.QueryEventMaxOffsetReply.getDefaultInstance() : this.result_;
                }
            }

            private SingleFieldBuilderV3<EventTypeOuterClass.QueryEventMaxOffsetReply, EventTypeOuterClass.QueryEventMaxOffsetReply.Builder, EventTypeOuterClass.QueryEventMaxOffsetReplyOrBuilder> getResultFieldBuilder() {
                if (this.resultBuilder_ == null) {
                    this.resultBuilder_ = new SingleFieldBuilderV3<>(this.getResult(), this.getParentForChildren(), this.isClean());
                    this.result_ = null;
                }

                return this.resultBuilder_;
            }

            public final QueryEventMaxOffsetResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventMaxOffsetResponse.Builder) super.setUnknownFields(unknownFields);
            }

            public final QueryEventMaxOffsetResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (QueryEventMaxOffsetResponse.Builder) super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
