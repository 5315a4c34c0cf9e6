/*
 * Receives message entities, one at a time or as a batch.
 */
package cn.norvavio.yun.meetingsdk.tvlink.event;

import java.util.List;

public interface MessageListener {

    void post(MessageEntity message);

    void post(List<MessageEntity> messages);
}
