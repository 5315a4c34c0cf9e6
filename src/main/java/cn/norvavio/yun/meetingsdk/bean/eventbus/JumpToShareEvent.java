package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event from the pad top bar's "someone is sharing" tip: the body shows the shared
 * content.
 */
public class JumpToShareEvent {
}
