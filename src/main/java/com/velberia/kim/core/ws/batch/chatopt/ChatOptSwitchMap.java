/*
 * Maps each PersonalChatOptActionProcessor.ChatOptType constant to a fixed case number from 1 to
 * 16, so code can switch on an int instead of on the enum. The array is indexed by ordinal and
 * filled once, in the static block, when the class loads.
 */
package com.velberia.kim.core.ws.batch.chatopt;

import com.velberia.kim.core.service.ws.event.person.PersonalChatOptActionProcessor;

final public class  ChatOptSwitchMap {

  // ChatOptType 的 ordinal 到 switch 分支序号的映射
  public static final int[] $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType = new int[PersonalChatOptActionProcessor.ChatOptType.values().length];

  static {
    // The array is sized from values().length and indexed by ordinal(), so every lookup stays in
    // range. An ordinal not assigned in this block keeps the default 0, which matches no case
    // number. Because positions come from ordinal() at load time, reordering the enum still leaves
    // each constant on its own number. For example, chat_read is stored as 4 at index
    // chat_read.ordinal(), whatever position that is. A constant added to the enum only lengthens
    // the array and reads 0 until it gets a line here.
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.delete.ordinal()] = 1;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.sticky.ordinal()] = 2;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.unsticky.ordinal()] = 3;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.chat_read.ordinal()] = 4;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.disturb.ordinal()] = 5;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.undisturb.ordinal()] = 6;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.chat_unread.ordinal()] = 7;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.dismiss.ordinal()] = 8;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.member_kicked.ordinal()] = 9;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.member_leaved.ordinal()] = 10;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.member_entered.ordinal()] = 11;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.accept_share_qrcode.ordinal()] = 12;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.accept_share_url.ordinal()] = 13;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.add_msgAssistant.ordinal()] = 14;
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.remove_msgAssistant.ordinal()] = 15;
    // recovery takes the highest number, 16. Each number from 1 to 16 is used exactly once in this
    // block.
    $SwitchMap$com$kingsoft$kim$core$service$ws$event$person$PersonalChatOptActionProcessor$ChatOptType[PersonalChatOptActionProcessor.ChatOptType.recovery.ordinal()] = 16;
  }
}
