/*
 * Process-wide event bus built on java.util.Observable. Observers register, and each posted
 * MessageEntity is handed to the update method of every registered Observer, with the message as
 * the argument, synchronously on the posting thread. The holder class creates the single instance
 * the first time getInstance is called.
 */
package cn.norvavio.yun.meetingsdk.tvlink.event;

import cn.norvavio.yun.meetingbase.util.CommonUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 事件总线
 */
public class SimpleEventBus extends Observable implements MessageListener {

    public static SimpleEventBus getInstance() {
        return SimpleEventBusHolder.instance;
    }

    private SimpleEventBus() {

    }

    /**
     * 单例
     */
    public static class SimpleEventBusHolder {
        /**
         * The JVM initializes this holder class once, on first access, so the bus is created
         * lazily and only once.
         */
        private static final SimpleEventBus instance = new SimpleEventBus();

        private SimpleEventBusHolder() {
        }
    }


    public void clearAll() {
        // Removes every observer, so nothing receives later posts until observers register again.
        clearChanged();
        deleteObservers();
    }

    /**
     * @param message 发送消息
     */
    @Override
    public void post(MessageEntity message) {
        // Observable skips notification unless the changed flag is set, and notifyObservers clears
        // it again, so every post must set it first.
        setChanged();
        notifyObservers(message);
    }

    /**
     * @param messages 批量发送一批消息
     */
    @Override
    public void post(List<MessageEntity> messages) {
        // Posts the messages one by one in list order; a list that CommonUtil.isListValid rejects
        // is dropped without notice.
        if (CommonUtil.isListValid(messages)) {
            for (MessageEntity im : messages) {
                post(im);
            }
        }

    }

    /**
     * @param observer 注册监听者对象
     */
    public void register(Observer observer) {
        addObserver(observer);
    }

    /**
     * @param observer 删除注册的监听者对象
     */
    public void unRegister(Observer observer) {
        deleteObserver(observer);
    }
}
