/*
 * Builds a chat event query request, serialises it and parses it back, then checks that the copy
 * matches, that the chat id survives and what full protobuf name the request type is registered
 * under.
 */
package com.velberia.kim.proto;

import static org.junit.Assert.assertEquals;

import com.velberia.kim.proto.event.v3.EventTypeOuterClass;
import com.velberia.kim.proto.kim.event.v3alpha1.KimEventType;

import org.junit.Test;

public class EventStreamProtoTest {

    @Test
    public void eventQueryRequestRoundTripsThroughItsBytes() throws Exception {
        KimEventType.QueryEventRequest request = KimEventType.QueryEventRequest.newBuilder()
                .setQuery(EventTypeOuterClass.QueryEvents.newBuilder()
                        .setEventType(EventTypeOuterClass.EventType.EVENT_TYPE_CHAT)
                        .setChatId(42).setOffset(7).setCount(20))
                .build();

        KimEventType.QueryEventRequest parsed = KimEventType.QueryEventRequest.parseFrom(request.toByteArray());

        // Protobuf message equality compares every field, so this also covers the event type,
        // offset and count.
        assertEquals(request, parsed);
        assertEquals(42, parsed.getQuery().getChatId());
        assertEquals("kim.event.v3alpha1.QueryEventRequest",
                KimEventType.QueryEventRequest.getDescriptor().getFullName());
    }
}
