/*
 * Declares the protocol buffer types of one schema file: two enums that map wire numbers to named
 * constants, and a message carrying three UTF-8 text fields and one int32 field, together with its
 * builder and parser. At class load a file descriptor is rebuilt from an embedded serialized
 * schema, and the message descriptor and reflection accessor table are derived from it. Parsing
 * runs through the PARSER into a private constructor that reads tagged fields, while builders
 * collect field values and copy them into new messages on build. Serializing and size calculation
 * both skip fields that hold their default value and write the rest in field-number order.
 */
package com.velberia.kim.proto.app.v3;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AppTypeOuterClass {
    /**
     * Built once during class initialization from the embedded serialized schema, with an empty
     * dependency array. The static fields below read it through getDescriptor(), so it must stay
     * declared before them; otherwise they would see null during initialization.
     */
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\025app/v3/app_type.proto\022\006app.v3\"r\n\021NewHomePageObject\022\024\n\fpc_home_page\030\001 \001(\t\022\030\n\020mobile_home_page\030\002 \001(\t\022\024\n\fpc_open_mode\030\003 \001(\005\022\027\n\017admin_home_page\030\004 \001(\t*\354\001\n\007AppType\022\036\n\032APP_TYPE_ROBOT_UNSPECIFIED\020\000\022 \n\034APP_TYPE_ROBOT_OPEN_PLATFORM\020\001\022\026\n\022APP_TYPE_ROBOT_WOA\020\002\022\030\n\024APP_TYPE_ROBOT_PROXY\020\003\022\037\n\033APP_TYPE_ROBOT_SUBSCRIPTION\020\004\022\027\n\023APP_TYPE_ROBOT_TEST\020\005\022\026\n\022APP_TYPE_ROBOT_ISV\020\006\022\033\n\027APP_TYPE_ROBOT_ISV_TEST\020\007*\340\001\n\tAppStatus\022(\n$APP_STATUS_STATUS_ENABLE_UNSPECIFIED\020\000\022\035\n\031APP_STATUS_STATUS_DISABLE\020\001\022\035\n\031APP_STATUS_STATUS_DELETED\020\002\022\036\n\032APP_STATUS_STATUS_APPLYING\020\003\022\036\n\032APP_STATUS_STATUS_REJECTED\020\004\022+\n'APP_STATUS_STATUS_DISABLE_BY_SUPERADMIN\020\005B\037\n\035com.kingsoft.kim.proto.app.v3b\006proto3"}, new Descriptors.FileDescriptor[0]);

    /**
     * Position 0 in the file's message list; the accessor table and every getDescriptor() of the
     * message and its builder return this same object.
     */
    private static final Descriptors.Descriptor internal_static_app_v3_NewHomePageObject_descriptor = getDescriptor().getMessageTypes().get(0);

    /**
     * The four names are matched by position to the descriptor's fields and resolved by reflection
     * to the get/set methods of that camel-case name, so renaming an accessor or reordering the
     * array breaks reflective field access.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_app_v3_NewHomePageObject_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_app_v3_NewHomePageObject_descriptor, new String[]{"PcHomePage", "MobileHomePage", "PcOpenMode", "AdminHomePage"});

    private AppTypeOuterClass() {}

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Widens to the lite overload, so both registry kinds end up in the same place.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    /**
     * Empty body: nothing is added to the registry.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registryLite) {}

    /**
     * Each constant keeps its wire number in value; UNRECOGNIZED carries -1 and is declared last,
     * so its ordinal lies past the descriptor's value list.
     */
    public static enum AppStatus implements ProtocolMessageEnum {
        APP_STATUS_STATUS_ENABLE_UNSPECIFIED(0),
        APP_STATUS_STATUS_DISABLE(1),
        APP_STATUS_STATUS_DELETED(2),
        APP_STATUS_STATUS_APPLYING(3),
        APP_STATUS_STATUS_REJECTED(4),
        APP_STATUS_STATUS_DISABLE_BY_SUPERADMIN(5),
        UNRECOGNIZED(-1);

        public static final int APP_STATUS_STATUS_APPLYING_VALUE = 3;

        public static final int APP_STATUS_STATUS_DELETED_VALUE = 2;

        public static final int APP_STATUS_STATUS_DISABLE_BY_SUPERADMIN_VALUE = 5;

        public static final int APP_STATUS_STATUS_DISABLE_VALUE = 1;

        public static final int APP_STATUS_STATUS_ENABLE_UNSPECIFIED_VALUE = 0;

        public static final int APP_STATUS_STATUS_REJECTED_VALUE = 4;

        /**
         * Adapter used by the runtime to turn a parsed number into a constant; it defers to
         * forNumber, so unknown numbers yield null.
         */
        private static final Internal.EnumLiteMap<AppStatus> internalValueMap = new Internal.EnumLiteMap<AppStatus>() {
            public AppTypeOuterClass.AppStatus findValueByNumber(int number) {
                return AppTypeOuterClass.AppStatus.forNumber(number);
            }
        };

        /**
         * Cached once because values() returns a new array on every call; indexed by descriptor
         * value index in valueOf, which relies on declaration order matching the schema's value
         * order.
         */
        private static final AppStatus[] VALUES = values();

        private final int value;

        AppStatus(int value) {
            this.value = value;
        }

        /**
         * Unknown numbers give null rather than UNRECOGNIZED, for example forNumber(9) returns
         * null. Number 5 leaves the switch through break and reaches the final return.
         */
        public static AppStatus forNumber(int number) {
            switch (number) {
                default:
                    return null;
                case 0:
                    return APP_STATUS_STATUS_ENABLE_UNSPECIFIED;
                case 1:
                    return APP_STATUS_STATUS_DISABLE;
                case 2:
                    return APP_STATUS_STATUS_DELETED;
                case 3:
                    return APP_STATUS_STATUS_APPLYING;
                case 4:
                    return APP_STATUS_STATUS_REJECTED;
                case 5:
                    break;
            }
            return APP_STATUS_STATUS_DISABLE_BY_SUPERADMIN;
        }

        /**
         * Index 1 of the file's enum list; AppType uses index 0, so the two indices must follow
         * the order the enums have in the schema.
         */
        public static final Descriptors.EnumDescriptor getDescriptor() {
            return AppTypeOuterClass.getDescriptor().getEnumTypes().get(1);
        }

        public static Internal.EnumLiteMap<AppStatus> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Same result as forNumber, including null for numbers without a constant.
         */
        @Deprecated
        public static AppStatus valueOf(int number) {
            return forNumber(number);
        }

        /**
         * Rejects descriptors of any other enum type. An index of -1 maps to UNRECOGNIZED; any
         * other index selects the constant at that position in VALUES.
         */
        public static AppStatus valueOf(Descriptors.EnumValueDescriptor valueDescriptor) {
            if (valueDescriptor.getType() != getDescriptor())
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            return (valueDescriptor.getIndex() == -1) ? UNRECOGNIZED : VALUES[valueDescriptor.getIndex()];
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Throws for UNRECOGNIZED because -1 is not a valid wire number; every other constant
         * returns the number given in its constructor.
         */
        public final int getNumber() {
            if (this == UNRECOGNIZED)
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            return this.value;
        }

        /**
         * Looks up the descriptor by ordinal, which works because the declared constants before
         * UNRECOGNIZED follow the schema order. UNRECOGNIZED has no entry there, hence the guard.
         */
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            if (this == UNRECOGNIZED)
                throw new IllegalStateException("Can't get the descriptor of an unrecognized enum value.");
            return getDescriptor().getValues().get(ordinal());
        }
    }

    /**
     * Same layout as AppStatus: constants carry their wire numbers, and UNRECOGNIZED (-1) is last
     * and outside the descriptor's value list.
     */
    public static enum AppType implements ProtocolMessageEnum {
        APP_TYPE_ROBOT_UNSPECIFIED(0),
        APP_TYPE_ROBOT_OPEN_PLATFORM(1),
        APP_TYPE_ROBOT_WOA(2),
        APP_TYPE_ROBOT_PROXY(3),
        APP_TYPE_ROBOT_SUBSCRIPTION(4),
        APP_TYPE_ROBOT_TEST(5),
        APP_TYPE_ROBOT_ISV(6),
        APP_TYPE_ROBOT_ISV_TEST(7),
        UNRECOGNIZED(-1);

        public static final int APP_TYPE_ROBOT_ISV_TEST_VALUE = 7;

        public static final int APP_TYPE_ROBOT_ISV_VALUE = 6;

        public static final int APP_TYPE_ROBOT_OPEN_PLATFORM_VALUE = 1;

        public static final int APP_TYPE_ROBOT_PROXY_VALUE = 3;

        public static final int APP_TYPE_ROBOT_SUBSCRIPTION_VALUE = 4;

        public static final int APP_TYPE_ROBOT_TEST_VALUE = 5;

        public static final int APP_TYPE_ROBOT_UNSPECIFIED_VALUE = 0;

        public static final int APP_TYPE_ROBOT_WOA_VALUE = 2;

        /**
         * Runtime hook from number to constant; unknown numbers yield null through forNumber.
         */
        private static final Internal.EnumLiteMap<AppType> internalValueMap = new Internal.EnumLiteMap<AppType>() {
            public AppTypeOuterClass.AppType findValueByNumber(int number) {
                return AppTypeOuterClass.AppType.forNumber(number);
            }
        };

        private static final AppType[] VALUES = values();

        private final int value;

        AppType(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number outside 0 to 7, for example forNumber(-1) gives null, not
         * UNRECOGNIZED. Case 7 breaks out of the switch and falls to the final return.
         */
        public static AppType forNumber(int number) {
            switch (number) {
                default:
                    return null;
                case 0:
                    return APP_TYPE_ROBOT_UNSPECIFIED;
                case 1:
                    return APP_TYPE_ROBOT_OPEN_PLATFORM;
                case 2:
                    return APP_TYPE_ROBOT_WOA;
                case 3:
                    return APP_TYPE_ROBOT_PROXY;
                case 4:
                    return APP_TYPE_ROBOT_SUBSCRIPTION;
                case 5:
                    return APP_TYPE_ROBOT_TEST;
                case 6:
                    return APP_TYPE_ROBOT_ISV;
                case 7:
                    break;
            }
            return APP_TYPE_ROBOT_ISV_TEST;
        }

        /**
         * Index 0 of the file's enum list; AppStatus reads index 1.
         */
        public static final Descriptors.EnumDescriptor getDescriptor() {
            return AppTypeOuterClass.getDescriptor().getEnumTypes().get(0);
        }

        public static Internal.EnumLiteMap<AppType> internalGetValueMap() {
            return internalValueMap;
        }

        @Deprecated
        public static AppType valueOf(int number) {
            return forNumber(number);
        }

        /**
         * Throws for descriptors of another enum; index -1 gives UNRECOGNIZED, and any other index
         * reads VALUES in declaration order.
         */
        public static AppType valueOf(Descriptors.EnumValueDescriptor valueDescriptor) {
            if (valueDescriptor.getType() != getDescriptor())
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            return (valueDescriptor.getIndex() == -1) ? UNRECOGNIZED : VALUES[valueDescriptor.getIndex()];
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Guard keeps the -1 sentinel from being written as a real number.
         */
        public final int getNumber() {
            if (this == UNRECOGNIZED)
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            return this.value;
        }

        /**
         * Uses ordinal() as the descriptor index; valid for every constant except UNRECOGNIZED.
         */
        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            if (this == UNRECOGNIZED)
                throw new IllegalStateException("Can't get the descriptor of an unrecognized enum value.");
            return getDescriptor().getValues().get(ordinal());
        }
    }

    /**
     * Once built or parsed, instances are not changed by this class apart from caches: each string
     * field may swap between String and ByteString form, and size and hash are memoized. Equality
     * and hashing cover the four fields and the unknown-field set.
     */
    public static final class NewHomePageObject extends GeneratedMessageV3 implements NewHomePageObjectOrBuilder {
        public static final int ADMIN_HOME_PAGE_FIELD_NUMBER = 4;

        public static final int MOBILE_HOME_PAGE_FIELD_NUMBER = 2;

        public static final int PC_HOME_PAGE_FIELD_NUMBER = 1;

        public static final int PC_OPEN_MODE_FIELD_NUMBER = 3;

        /**
         * Shared default with all fields empty or zero; toBuilder and mergeFrom compare against it
         * by identity to skip work.
         */
        private static final NewHomePageObject DEFAULT_INSTANCE = new NewHomePageObject();

        /**
         * Assigned in the static block below; every parseFrom overload and the builder's stream
         * merge go through it.
         */
        private static final Parser<NewHomePageObject> PARSER;
        private static final long serialVersionUID = 0L;

        static {
            // parsePartialFrom builds through the stream constructor, which does not call
            // isInitialized; the library's parseFrom variants apply that check on top.
            PARSER = (Parser<NewHomePageObject>)new AbstractParser<NewHomePageObject>() {
                public AppTypeOuterClass.NewHomePageObject parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new AppTypeOuterClass.NewHomePageObject(input, extensionRegistry);
                }
            };
        }

        /**
         * Holds either a String or a ByteString of the same UTF-8 text; the getters convert and
         * store the other form on demand. Declared volatile so a converted value stored by one
         * thread is seen whole by others.
         */
        private volatile Object adminHomePage_;

        /**
         * -1 means not yet checked; isInitialized replaces it with 1 on its first call.
         */
        private byte memoizedIsInitialized;

        private volatile Object mobileHomePage_;

        private volatile Object pcHomePage_;

        /**
         * Plain int field; 0 is the proto3 default and is not written on the wire.
         */
        private int pcOpenMode_;

        /**
         * Defaults for the three text fields; pcOpenMode_ keeps the Java default 0. Used for
         * DEFAULT_INSTANCE, newInstance and as the first step of parsing.
         */
        private NewHomePageObject() {
            this.memoizedIsInitialized = -1;
            this.pcHomePage_ = "";
            this.mobileHomePage_ = "";
            this.adminHomePage_ = "";
        }

        /**
         * Used by buildPartial, which assigns the fields itself afterwards; the superclass takes
         * the builder's unknown fields.
         */
        private NewHomePageObject(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        /**
         * Reads tags until end of input or an end-group tag. Repeated occurrences of a field
         * overwrite earlier ones, so the last value wins. On failure the partially filled message
         * is attached to the thrown exception.
         */
        private NewHomePageObject(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // A null registry is rejected with NullPointerException before any input is read.
            if (extensionRegistry == null)
                throw null;
            // Collects tags this message does not declare so they survive a round trip through
            // writeTo.
            UnknownFieldSet.Builder builder = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at end of input, which sends control to the done
                    // assignment below.
                    int i = input.readTag();
                    if (i != 0) {
                        // Tags combine field number and wire type as number * 8 + type: 10 is
                        // field 1 length-delimited, 18 is field 2, 24 is field 3 as a varint, and
                        // 34 is field 4. The same field number with another wire type is handed to
                        // parseUnknownField instead. readStringRequireUtf8 fails with
                        // InvalidProtocolBufferException on invalid UTF-8.
                        if (i == 10) {
                            this.pcHomePage_ = input.readStringRequireUtf8();
                            continue;
                        }
                        if (i == 18) {
                            this.mobileHomePage_ = input.readStringRequireUtf8();
                            continue;
                        }
                        if (i == 24) {
                            this.pcOpenMode_ = input.readInt32();
                            continue;
                        }
                        if (i == 34) {
                            this.adminHomePage_ = input.readStringRequireUtf8();
                            continue;
                        }
                        // parseUnknownField returns false for an end-group tag, which ends the
                        // loop; any other unknown tag is stored in the builder and the loop
                        // continues.
                        if (parseUnknownField(input, builder, extensionRegistry, i))
                            continue;
                    }
                    done = true;
                }
            } catch (InvalidProtocolBufferException e) {
                // Marks this partly read message as the unfinished result so a builder merge can
                // keep the fields read before the error.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O failure is wrapped so every caller sees a single exception type
                // carrying the unfinished message.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure, so even an unfinished message carries the
                // unknown fields read so far.
                this.unknownFields = builder.build();
                makeExtensionsImmutable();
            }
        }

        public static NewHomePageObject getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return AppTypeOuterClass.internal_static_app_v3_NewHomePageObject_descriptor;
        }

        /**
         * Goes through toBuilder on the default instance, which returns an empty builder without
         * merging.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Starts empty and merges the prototype, so only its non-empty strings, its non-zero
         * pcOpenMode and its unknown fields are copied.
         */
        public static Builder newBuilder(NewHomePageObject prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes as one message, which
         * allows several messages on one stream.
         */
        public static NewHomePageObject parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseDelimitedWithIOException(PARSER, input);
        }

        public static NewHomePageObject parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * The library's parseFrom checks initialization after parsing; here every message counts
         * as initialized, so only malformed bytes cause a failure.
         */
        public static NewHomePageObject parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NewHomePageObject parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NewHomePageObject parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseWithIOException(PARSER, input);
        }

        public static NewHomePageObject parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static NewHomePageObject parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseWithIOException(PARSER, input);
        }

        public static NewHomePageObject parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.<NewHomePageObject>parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static NewHomePageObject parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NewHomePageObject parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static NewHomePageObject parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static NewHomePageObject parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Parser<NewHomePageObject> parser() {
            return PARSER;
        }

        /**
         * Field-by-field comparison through the String getters, so two messages holding the same
         * text, one as String and one as ByteString, compare equal.
         */
        public boolean equals(final Object o) {
            if (o == this)
                return true;
            // Any object of another type is handed to the superclass comparison rather than
            // answered here.
            if (!(o instanceof NewHomePageObject))
                return super.equals(o);
            NewHomePageObject newHomePageObject = (NewHomePageObject)o;
            // Checks fields in number order and stops at the first difference; unknown fields are
            // compared last.
            return (!getPcHomePage().equals(newHomePageObject.getPcHomePage())) ? false : ((!getMobileHomePage().equals(newHomePageObject.getMobileHomePage())) ? false : ((getPcOpenMode() != newHomePageObject.getPcOpenMode()) ? false : ((!getAdminHomePage().equals(newHomePageObject.getAdminHomePage())) ? false : (!!this.unknownFields.equals(newHomePageObject.unknownFields)))));
        }

        /**
         * Decodes a ByteString (as left by parsing) once and stores the String, so later calls
         * skip decoding.
         */
        public String getAdminHomePage() {
            Object object = this.adminHomePage_;
            if (object instanceof String)
                return (String)object;
            object = ((ByteString)object).toStringUtf8();
            this.adminHomePage_ = object;
            return (String)object;
        }

        /**
         * Encodes a String to UTF-8 once and caches the ByteString; writeTo and getSerializedSize
         * call this form to test for emptiness, so after serializing the field holds bytes.
         */
        public ByteString getAdminHomePageBytes() {
            Object object = this.adminHomePage_;
            if (object instanceof String) {
                object = ByteString.copyFromUtf8((String)object);
                this.adminHomePage_ = object;
                return (ByteString)object;
            }
            return (ByteString)object;
        }

        public NewHomePageObject getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public String getMobileHomePage() {
            Object object = this.mobileHomePage_;
            if (object instanceof String)
                return (String)object;
            object = ((ByteString)object).toStringUtf8();
            this.mobileHomePage_ = object;
            return (String)object;
        }

        public ByteString getMobileHomePageBytes() {
            Object object = this.mobileHomePage_;
            if (object instanceof String) {
                object = ByteString.copyFromUtf8((String)object);
                this.mobileHomePage_ = object;
                return (ByteString)object;
            }
            return (ByteString)object;
        }

        public Parser<NewHomePageObject> getParserForType() {
            return PARSER;
        }

        public String getPcHomePage() {
            Object object = this.pcHomePage_;
            if (object instanceof String)
                return (String)object;
            object = ((ByteString)object).toStringUtf8();
            this.pcHomePage_ = object;
            return (String)object;
        }

        public ByteString getPcHomePageBytes() {
            Object object = this.pcHomePage_;
            if (object instanceof String) {
                object = ByteString.copyFromUtf8((String)object);
                this.pcHomePage_ = object;
                return (ByteString)object;
            }
            return (ByteString)object;
        }

        public int getPcOpenMode() {
            return this.pcOpenMode_;
        }

        /**
         * memoizedSize is -1 until the first call; the result is then cached, which is consistent
         * only because the fields do not change after construction.
         */
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1)
                return i;
            // Empty strings are skipped, matching writeTo. For example pcHomePage_ "ab" adds 4
            // bytes: one tag byte, one length byte and two data bytes.
            if (!getPcHomePageBytes().isEmpty()) {
                i = 0 + GeneratedMessageV3.computeStringSize(1, this.pcHomePage_);
            } else {
                i = 0;
            }
            int j = i;
            if (!getMobileHomePageBytes().isEmpty())
                j = i + GeneratedMessageV3.computeStringSize(2, this.mobileHomePage_);
            // Locals i, j and k are reused as running totals; here i briefly holds the field
            // value, not a size. pcOpenMode_ 5 adds 2 bytes (tag plus one varint byte), while any
            // negative value adds 11, since negative int32 varints take 10 bytes.
            i = this.pcOpenMode_;
            int k = j;
            if (i != 0)
                k = j + CodedOutputStream.computeInt32Size(3, i);
            j = k;
            if (!getAdminHomePageBytes().isEmpty())
                j = k + GeneratedMessageV3.computeStringSize(4, this.adminHomePage_);
            // Unknown fields are always added, so a message parsed with unrecognized tags
            // serializes them back.
            j += this.unknownFields.getSerializedSize();
            this.memoizedSize = j;
            return j;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * memoizedHashCode of 0 means not computed, so a message whose hash is exactly 0
         * recomputes it on each call.
         */
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0)
                return i;
            // Starts from 779 (41 * 19) plus the descriptor hash, then for each field multiplies
            // by 37 and adds the field number, multiplies by 53 and adds the value hash; unknown
            // fields enter last with factor 29. Uses the String getters, so String and ByteString
            // forms of the same text hash alike.
            i = (((((((((getDescriptor().hashCode() + 779) * 37 + 1) * 53 + getPcHomePage().hashCode()) * 37 + 2) * 53 + getMobileHomePage().hashCode()) * 37 + 3) * 53 + getPcOpenMode()) * 37 + 4) * 53 + getAdminHomePage().hashCode()) * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = i;
            return i;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return AppTypeOuterClass.internal_static_app_v3_NewHomePageObject_fieldAccessorTable.ensureFieldAccessorsInitialized(NewHomePageObject.class, Builder.class);
        }

        /**
         * With no required fields the first call stores 1 and returns true, and later calls read
         * the cached 1.
         */
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1)
                return true;
            if (b == 0)
                return false;
            this.memoizedIsInitialized = 1;
            return true;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * Called by the runtime for reflective creation; gives an empty message separate from
         * DEFAULT_INSTANCE.
         */
        public Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new NewHomePageObject();
        }

        /**
         * For the default instance a blank builder is equivalent, so the merge is skipped.
         */
        public Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new Builder() : new Builder().mergeFrom(this);
        }

        /**
         * Output order and skip rules mirror getSerializedSize exactly; the two must change
         * together or length-prefixed framing will disagree with the bytes written.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getPcHomePageBytes().isEmpty())
                GeneratedMessageV3.writeString(output, 1, this.pcHomePage_);
            if (!getMobileHomePageBytes().isEmpty())
                GeneratedMessageV3.writeString(output, 2, this.mobileHomePage_);
            int i = this.pcOpenMode_;
            if (i != 0)
                output.writeInt32(3, i);
            if (!getAdminHomePageBytes().isEmpty())
                GeneratedMessageV3.writeString(output, 4, this.adminHomePage_);
            // Written after the known fields, so re-serializing a parsed message keeps unknown
            // tags but may place them after fields they preceded in the input.
            this.unknownFields.writeTo(output);
        }

        /**
         * Mutable counterpart of the message; fields start at the proto3 defaults, setters reject
         * null with NullPointerException, and build copies the current field references into a new
         * message.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AppTypeOuterClass.NewHomePageObjectOrBuilder {
            private Object adminHomePage_;

            private Object mobileHomePage_;

            private Object pcHomePage_;

            private int pcOpenMode_;

            /**
             * Builder for standalone use; the parent-taking variant below is for builders nested
             * in another builder, which get change notifications through onChanged.
             */
            private Builder() {
                this.pcHomePage_ = "";
                this.mobileHomePage_ = "";
                this.adminHomePage_ = "";
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.pcHomePage_ = "";
                this.mobileHomePage_ = "";
                this.adminHomePage_ = "";
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return AppTypeOuterClass.internal_static_app_v3_NewHomePageObject_descriptor;
            }

            /**
             * Empty: the message has no nested message fields whose builders would need creating.
             */
            private void maybeForceBuilderInitialization() {}

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.addRepeatedField(field, value);
            }

            /**
             * Throws an uninitialized-message exception only when isInitialized is false, which
             * this message type never reports, so build behaves like buildPartial.
             */
            public AppTypeOuterClass.NewHomePageObject build() {
                AppTypeOuterClass.NewHomePageObject newHomePageObject = buildPartial();
                if (newHomePageObject.isInitialized())
                    return newHomePageObject;
                throw newUninitializedMessageException(newHomePageObject);
            }

            /**
             * Copies the four field references as they are, String or ByteString; both are
             * immutable, so builder and message can share them, and later builder changes only
             * swap the builder's references.
             */
            public AppTypeOuterClass.NewHomePageObject buildPartial() {
                NewHomePageObject newHomePageObject = new NewHomePageObject(this);
                newHomePageObject.pcHomePage_ = this.pcHomePage_;
                newHomePageObject.mobileHomePage_ = this.mobileHomePage_;
                newHomePageObject.pcOpenMode_ = this.pcOpenMode_;
                newHomePageObject.adminHomePage_ = this.adminHomePage_;
                onBuilt();
                return newHomePageObject;
            }

            /**
             * Resets the superclass state, unknown fields included, and every field to its
             * default.
             */
            public Builder clear() {
                super.clear();
                this.pcHomePage_ = "";
                this.mobileHomePage_ = "";
                this.pcOpenMode_ = 0;
                this.adminHomePage_ = "";
                return this;
            }

            /**
             * Resets to the default instance's value, which is the empty string.
             */
            public Builder clearAdminHomePage() {
                this.adminHomePage_ = AppTypeOuterClass.NewHomePageObject.getDefaultInstance().getAdminHomePage();
                onChanged();
                return this;
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder)super.clearField(field);
            }

            public Builder clearMobileHomePage() {
                this.mobileHomePage_ = AppTypeOuterClass.NewHomePageObject.getDefaultInstance().getMobileHomePage();
                onChanged();
                return this;
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder)super.clearOneof(oneof);
            }

            public Builder clearPcHomePage() {
                this.pcHomePage_ = AppTypeOuterClass.NewHomePageObject.getDefaultInstance().getPcHomePage();
                onChanged();
                return this;
            }

            public Builder clearPcOpenMode() {
                this.pcOpenMode_ = 0;
                onChanged();
                return this;
            }

            public Builder clone() {
                return (Builder)super.clone();
            }

            public String getAdminHomePage() {
                Object object = this.adminHomePage_;
                if (!(object instanceof String)) {
                    object = ((ByteString)object).toStringUtf8();
                    this.adminHomePage_ = object;
                    return (String)object;
                }
                return (String)object;
            }

            public ByteString getAdminHomePageBytes() {
                Object object = this.adminHomePage_;
                if (object instanceof String) {
                    object = ByteString.copyFromUtf8((String)object);
                    this.adminHomePage_ = object;
                    return (ByteString)object;
                }
                return (ByteString)object;
            }

            public AppTypeOuterClass.NewHomePageObject getDefaultInstanceForType() {
                return AppTypeOuterClass.NewHomePageObject.getDefaultInstance();
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return AppTypeOuterClass.internal_static_app_v3_NewHomePageObject_descriptor;
            }

            public String getMobileHomePage() {
                Object object = this.mobileHomePage_;
                if (!(object instanceof String)) {
                    object = ((ByteString)object).toStringUtf8();
                    this.mobileHomePage_ = object;
                    return (String)object;
                }
                return (String)object;
            }

            public ByteString getMobileHomePageBytes() {
                Object object = this.mobileHomePage_;
                if (object instanceof String) {
                    object = ByteString.copyFromUtf8((String)object);
                    this.mobileHomePage_ = object;
                    return (ByteString)object;
                }
                return (ByteString)object;
            }

            public String getPcHomePage() {
                Object object = this.pcHomePage_;
                if (!(object instanceof String)) {
                    object = ((ByteString)object).toStringUtf8();
                    this.pcHomePage_ = object;
                    return (String)object;
                }
                return (String)object;
            }

            public ByteString getPcHomePageBytes() {
                Object object = this.pcHomePage_;
                if (object instanceof String) {
                    object = ByteString.copyFromUtf8((String)object);
                    this.pcHomePage_ = object;
                    return (ByteString)object;
                }
                return (ByteString)object;
            }

            public int getPcOpenMode() {
                return this.pcOpenMode_;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AppTypeOuterClass.internal_static_app_v3_NewHomePageObject_fieldAccessorTable.ensureFieldAccessorsInitialized(AppTypeOuterClass.NewHomePageObject.class, Builder.class);
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses a whole message from the stream and merges it with the message-merge rules.
             * On a parse error the fields read so far are still merged in the finally block before
             * the exception, unwrapped to its IOException where it wraps one, reaches the caller.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                AppTypeOuterClass.NewHomePageObject unfinished = null;
                try {
                    AppTypeOuterClass.NewHomePageObject parsed = (AppTypeOuterClass.NewHomePageObject)AppTypeOuterClass.NewHomePageObject.PARSER.parsePartialFrom(input, extensionRegistry);
                    if (parsed != null)
                        mergeFrom(parsed);
                    return this;
                } catch (InvalidProtocolBufferException e) {
                    // Recovers the partial message attached by the parsing constructor; it may be
                    // null if the error arose outside that constructor.
                    unfinished = (AppTypeOuterClass.NewHomePageObject)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // Runs after a failure as well, so the builder keeps whatever was parsed
                    // before the bad input.
                    if (unfinished != null)
                        mergeFrom(unfinished);
                }
            }

            /**
             * Messages of this exact type take the field-wise path below; anything else falls back
             * to the superclass's descriptor-driven merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof AppTypeOuterClass.NewHomePageObject)
                    return mergeFrom((AppTypeOuterClass.NewHomePageObject)other);
                super.mergeFrom(other);
                return this;
            }

            /**
             * Merging the default instance changes nothing, so it returns early. Otherwise only
             * non-default values overwrite: merging a message whose pcHomePage is "" keeps the
             * builder's current value, so merging cannot clear a field.
             */
            public Builder mergeFrom(AppTypeOuterClass.NewHomePageObject other) {
                if (other == AppTypeOuterClass.NewHomePageObject.getDefaultInstance())
                    return this;
                // Copies the raw field object, String or ByteString, without converting it; the
                // isEmpty test decodes through the getter.
                if (!other.getPcHomePage().isEmpty()) {
                    this.pcHomePage_ = other.pcHomePage_;
                    onChanged();
                }
                if (!other.getMobileHomePage().isEmpty()) {
                    this.mobileHomePage_ = other.mobileHomePage_;
                    onChanged();
                }
                // Goes through setPcOpenMode, which also notifies onChanged; a source value of 0
                // is treated as unset and ignored.
                if (other.getPcOpenMode() != 0)
                    setPcOpenMode(other.getPcOpenMode());
                if (!other.getAdminHomePage().isEmpty()) {
                    this.adminHomePage_ = other.adminHomePage_;
                    onChanged();
                }
                // Unknown fields are combined with the builder's existing ones rather than
                // replacing them.
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final Builder mergeUnknownFields(UnknownFieldSet fields) {
                return (Builder)super.mergeUnknownFields(fields);
            }

            /**
             * Stores the String directly; it is encoded only when the bytes form is requested or
             * the message is written.
             */
            public Builder setAdminHomePage(String value) {
                if (value != null) {
                    this.adminHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            /**
             * Rejects bytes that are not valid UTF-8 with IllegalArgumentException before storing
             * them, so the string getters can decode them later.
             */
            public Builder setAdminHomePageBytes(ByteString value) {
                if (value != null) {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.adminHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.setField(field, value);
            }

            public Builder setMobileHomePage(String value) {
                if (value != null) {
                    this.mobileHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            public Builder setMobileHomePageBytes(ByteString value) {
                if (value != null) {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.mobileHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            public Builder setPcHomePage(String value) {
                if (value != null) {
                    this.pcHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            public Builder setPcHomePageBytes(ByteString value) {
                if (value != null) {
                    AbstractMessageLite.checkByteStringIsUtf8(value);
                    this.pcHomePage_ = value;
                    onChanged();
                    return this;
                }
                throw null;
            }

            /**
             * Any int32 is accepted; 0 equals the default and is dropped when written.
             */
            public Builder setPcOpenMode(int value) {
                this.pcOpenMode_ = value;
                onChanged();
                return this;
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder)super.setRepeatedField(field, index, value);
            }

            public final Builder setUnknownFields(UnknownFieldSet fields) {
                return (Builder)super.setUnknownFields(fields);
            }
        }
    }

    /**
     * Read-only view shared by the message and its Builder, so code can read the fields from
     * either without knowing which one it holds.
     */
    public static interface NewHomePageObjectOrBuilder extends MessageOrBuilder {
        String getAdminHomePage();

        ByteString getAdminHomePageBytes();

        String getMobileHomePage();

        ByteString getMobileHomePageBytes();

        String getPcHomePage();

        ByteString getPcHomePageBytes();

        int getPcOpenMode();
    }
}
