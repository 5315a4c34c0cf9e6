/*
 * Turns a batch of websocket EventHolder records into at most one KIMCoreEventResult for API
 * listeners. The list overload asks PersonalChatActions and ChatEventMapper to sort the batch into
 * six categories and tries them in a fixed order, taking only the last event of each category. The
 * first category whose private create overload gives a non-null result wins. Each overload tests
 * the event's op type with the mapper predicates, builds the matching result class and turns the
 * numeric chat id into a string. Protobuf parse errors are printed, and the code then either falls
 * through or returns a partly filled result.
 */
package com.velberia.kim.core.api.event;

import android.text.TextUtils;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;
import com.velberia.kim.core.UserSession;
import com.velberia.kim.core.service.ws.event2.EventHolder;
import com.velberia.kim.core.chat.event.ChatEventMapper;
import com.velberia.kim.core.chat.event.PersonalChatActions;
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel;
import com.velberia.kim.proto.event.v3.EventTypeOuterClass;
import com.velberia.kim.proto.event.v3.MessageEventType;

import java.util.Arrays;
import java.util.List;

public class EventFactory {

    public static KIMCoreEventResult create( WebSocketOrderMsgModel event) {
        if (event != null && event.isChat()) {
            event.isChat();
        }
        return null;
    }

    /**
     * 频道事件
     */
    private static KIMCoreEventResult create(ChatEventMapper.ChatEventAndAction event) {
        // The operator and targets come from the action message's content and are shared by every
        // branch below.
        MessageEventType.EventActionMsg eventActionMsg = event.getEventActionMsg();
        EventTypeOuterClass.ChatEvent chatEvent = event.getChatEvent();
        EventTypeOuterClass.OpType opType = chatEvent.getOpType();
        String operator = eventActionMsg.getContent().getBizOperator();
        ProtocolStringList targets = eventActionMsg.getContent().getBizTargetsList();
        if (ChatEventMapper.Companion.isChatRename(opType)) {
            try {
                // The action message is serialized and re-parsed as a ChatEventActionMsg so its
                // opData payload can be decoded as a ChatNameEvent. On a parse error the stack
                // trace is printed and the membership checks below still run.
                MessageEventType.ChatNameEvent nameEvent = MessageEventType.ChatNameEvent.parseFrom(MessageEventType.ChatEventActionMsg.parseFrom(eventActionMsg.toByteArray()).getContent().getOpData().getValue());
                return new KIMCoreGroupInfoChangedResult(chatEvent.getChatId() + "", operator, nameEvent.getName());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        // The checks run in this order and the first matching predicate decides. The three role
        // changes share one result class and are told apart by the action string "transfer_owner",
        // "set_admin" or "del_admin".
        if (ChatEventMapper.Companion.isMemberEntered(opType)) {
            return new KIMCoreGroupMemberEnterResult(chatEvent.getChatId() + "", targets);
        } else if (ChatEventMapper.Companion.isShareAccept(opType)) {
            return new KIMCoreGroupMemberInvitedResult(chatEvent.getChatId() + "", operator, targets );
        } else if (ChatEventMapper.Companion.isMemberKicked(opType)) {
            return new KIMCoreGroupMemberKickedResult(chatEvent.getChatId() + "", operator, targets);
        } else if (ChatEventMapper.Companion.isMemberLeaved(opType)) {
            return new KIMCoreGroupMemberLeaveResult(chatEvent.getChatId() + "" , operator, targets);
        } else if (ChatEventMapper.Companion.isTransferOwner(opType)) {
            return new KIMCoreGroupMemberRoleOptResult(chatEvent.getChatId() + "", "transfer_owner",operator, targets);
        } else if (ChatEventMapper.Companion.isSetAdmin(opType)) {
            return new KIMCoreGroupMemberRoleOptResult(chatEvent.getChatId() + "", "set_admin",operator, targets );
        } else if (ChatEventMapper.Companion.isDelAdmin(opType)) {
            return new KIMCoreGroupMemberRoleOptResult(chatEvent.getChatId() + "", "del_admin", operator, targets );
        }

        // An op type that no predicate matches gives null, so the list overload moves on to the
        // next category.
        return null;
    }

    private static KIMCoreEventResult create ( ChatEventMapper.ChatEventAndMemberCustomAction event) {
        MessageEventType.EventChatMemberCustomData data = event.getEventActionMsg();
        // Builds a member custom-data change from the chat id, the affected member ids and the new
        // custom data; null data gives null.
        if (data != null) {
            return new KIMCoreGroupMemberCustomDataChangedResult(data.getChatId() + "",
                    data.getMidsList(), data.getCustomData());
        }
        return null;
    }

    private static KIMCoreEventResult create ( ChatEventMapper.ChatMemberStateEvent event) {
        final AbstractMessageLite msg = event.getEventActionMsg();
        final EventTypeOuterClass.ChatEvent chatEvent = event.getChatEvent();
        final EventTypeOuterClass.OpType opType = chatEvent.getOpType();
        // Only member send-status ops produce a result here; every other op type gives null.
        if (ChatEventMapper.Companion.isMemberSendStatus(opType)) {
            KIMCoreGroupDisableResult output = new KIMCoreGroupDisableResult(chatEvent.getChatId() + "");
            // If parsing fails, the result is still returned with only its chat id set, and its
            // lists and action keep their defaults.
            try {
                MessageEventType.EventChatMemberSendStatus status = MessageEventType.EventChatMemberSendStatus.parseFrom(msg.toByteArray());
                output.disableUserList  = status.getDisableUidList();
                output.enableUserList = status.getEnabledUidList();
                output.action = "disable_part";
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return output;
        }
        return null;
    }
    private static KIMCoreEventResult create ( ChatEventMapper.ChatSettingEvent event) {
        final MessageEventType.EventChatSetting eventChatSetting = event.getEventActionMsg();
        final EventTypeOuterClass.ChatEvent chatEvent = event.getChatEvent();
        final EventTypeOuterClass.OpType opType = chatEvent.getOpType();
        if (ChatEventMapper.Companion.isChatSetting(opType)) {
            String action = eventChatSetting.getAction();
            // Muting or unmuting the whole group maps to KIMCoreGroupDisableResult with
            // "disable_all" or "enable_all". Any other action becomes a KIMCoreGroupSettingResult.
            if ("disable_all_send_msg".equals(action)) {
                KIMCoreGroupDisableResult result =new KIMCoreGroupDisableResult(chatEvent.getChatId() + "");
                result.action = "disable_all";
                return result;
            } else if ("enable_all_send_msg".equals(action)) {
                KIMCoreGroupDisableResult result =new KIMCoreGroupDisableResult(chatEvent.getChatId() + "");
                result.action = "enable_all";
                return result;
            } else {
                KIMCoreGroupSettingResult result = new KIMCoreGroupSettingResult(chatEvent.getChatId() + "");
                //禁止进群审批='disable_join_approve',开启进群审核 = 'enable_join_approve',
                //禁止编辑群信息='disable_change_info_constraint',开放编辑群信息='enable_change_info_constraint'
                //开启仅管理员添加='enable_admin_add_only', 禁止仅管理员添加='disable_admin_add_only'
                switch (action) {
                    case "disable_join_approve": result.action = "disable_join_approve"; break;
                    case "enable_admin_add_only": result.action = "enable_admin_add_only"; break;
                    case "disable_change_info_constraint": result.action =  "disable_change_info_constraint"; break;
                    case "enable_join_approve": result.action = "enable_join_approve"; break;
                    case "disable_admin_add_only": result.action =  "disable_admin_add_only"; break;
                    case "enable_change_info_constraint": result.action =  "enable_change_info_constraint"; break;
                }
                return result;
            }
        }
        return null;
    }

    private static KIMCoreEventResult create ( PersonalChatActions.PersonalEventAndChatCustomDataUpdateAction data ) {
        final EventTypeOuterClass.PersonalEvent personalEvent = data.getPersonalEvent();
        final MessageEventType.EventChatCustomData chatCustomData = data.getEventActionMsg();
        // Wraps the chat id and custom data of a personal chat custom-data update; null data gives
        // null.
        if (chatCustomData != null) {
             return new KIMCoreChatCustomDataResult(chatCustomData.getChatId() + "", chatCustomData.getCustomData());
        }
        return null;
    }

    private static KIMCoreEventResult create(PersonalChatActions.PersonalEventAndChatOperationAction data) {
        final EventTypeOuterClass.PersonalEvent personalEvent = data.getPersonalEvent();
        final MessageEventType.EventRecentChatOperation op = data.getEventActionMsg();
        // Kick and leave results carry an empty operator and null targets, because these personal
        // events carry only the chat id in op.
        if (PersonalChatActions.Companion.isDismiss(personalEvent.getOpType())) {
            return new KIMCoreGroupDisbandResult(op.getChatId() + "");
        } else if (PersonalChatActions.Companion.isKicked(personalEvent.getOpType())) {
            return new KIMCoreGroupMemberKickedResult(op.getChatId() + "", "", null);
        } else if (PersonalChatActions.Companion.isLeaved(personalEvent.getOpType())) {
            return new KIMCoreGroupMemberLeaveResult(op.getChatId() + "", "", null);
        } else if (PersonalChatActions.Companion.isRenamed(personalEvent.getOpType())) {
            try {
                // Rename data is decoded from the personal event's opData, and the chat id and
                // operator are read from that ChatNameEvent rather than from op. If parsing fails,
                // execution goes on to the checks below.
                MessageEventType.ChatNameEvent event = MessageEventType.ChatNameEvent.parseFrom(personalEvent.getOpData().getValue());
                return new KIMCoreGroupInfoChangedResult(event.getChatId() + "", event.getBizUser(), event.getName());
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        if (PersonalChatActions.Companion.isMemberEntered(personalEvent.getOpType())) {
            // The only entrant listed is the current session user.
            return new KIMCoreGroupMemberEnterResult(op.getChatId() + "", Arrays.asList(UserSession.getUserId()));
        } else if (PersonalChatActions.Companion.isStickyChange(personalEvent.getOpType())) {
            // boxType 0 and prop "" stay in place if op's bytes cannot be parsed as an
            // EventChatBoxSettingUpdate, and a result is returned either way.
            int boxType = 0;
            String prop = "";
            try {
                MessageEventType.EventChatBoxSettingUpdate boxSettingUpdate = MessageEventType.EventChatBoxSettingUpdate.parseFrom(op.toByteArray());
                prop = boxSettingUpdate.getAction();
                boxType = boxSettingUpdate.getType();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return new KIMCoreBoxPropsResult(boxType, prop);
        } else {
            // Any other op type is turned into an action name. An empty name gives no result; a
            // non-empty one is reported with both numeric arguments set to 0.
            String actionName = PersonalChatActions.Companion.toActionName(personalEvent.getOpType());
            if (!TextUtils.isEmpty(actionName)) {
                return new KIMCoreChatPropsResult(op.getChatId() + "", actionName, 0L, 0L);
            }
        }

        return null;
    }

    /**
     * Categories are tried in this order: personal chat operations, personal custom-data updates,
     * member custom data, chat actions, member state events, chat settings. Within a category only
     * the last event is used. For example, with three chat actions in a batch only the third is
     * turned into a result and the first two are dropped. An empty batch, or one where no category
     * gives a result, returns null.
     */
    public static KIMCoreEventResult create(List<EventHolder> events) {
        KIMCoreEventResult result = null;

        //取最后一个PersonalEvent
        List<PersonalChatActions.PersonalEventAndChatOperationAction> ops = PersonalChatActions.Companion.getOptAndCustomDataUpdates(
                events);
        // A null or empty list is skipped; the last element is taken as the most recent event.
        if (ops != null && !ops.isEmpty()) {
            result = create(ops.get(ops.size()-1));
        }
        if (result != null) {
            return result;
        }

        //取最后一个PersonalEvent 自定义字段更新
        List<PersonalChatActions.PersonalEventAndChatCustomDataUpdateAction> opcs = PersonalChatActions.Companion.getCustomDataUpdates(events);
        if (opcs != null && !opcs.isEmpty()) {
            result = create(opcs.get(opcs.size()-1));
        }
        if (result != null) {
            return result;
        }
        //取最后一个ChatEvent 成员自定义字段更新
        List<ChatEventMapper.ChatEventAndMemberCustomAction> memberCustomDataChanges = ChatEventMapper.Companion.parseMemberCustomData(events);
        if (memberCustomDataChanges != null && !memberCustomDataChanges.isEmpty()) {
            result = create(memberCustomDataChanges.get(memberCustomDataChanges.size()-1));
        }

        if (result != null) {
            return result;
        }
        //取最后一个ChatEvent
        List<ChatEventMapper.ChatEventAndAction> chatActions = ChatEventMapper.Companion.parseChatActions(events);
        if (chatActions != null && !chatActions.isEmpty()) {
            result = create(chatActions.get(chatActions.size()-1));
        }
        if (result != null) {
            return result;
        }
        //取最后一个ChatMemberStateEvent
        List<ChatEventMapper.ChatMemberStateEvent> stateEvents = ChatEventMapper.Companion.parseMemberStateEvents(events);
        if (stateEvents != null && !stateEvents.isEmpty()) {
            result = create(stateEvents.get(stateEvents.size()-1));
        }

        if (result != null) {
            return result;
        }
        //取最后一个EventChatSetting
        List<ChatEventMapper.ChatSettingEvent> chatSettingEvents= ChatEventMapper.Companion.parseSettingEvents(events);
        if (chatSettingEvents != null && !chatSettingEvents.isEmpty()) {
            result = create(chatSettingEvents.get(chatSettingEvents.size()-1));
        }
        if (result != null) {
            return result;
        }
        // Reached only when none of the six categories yields a result.
        return null;
    }
}
