package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event: the local speaker or audio route was switched by the user.
 */
public class LocalSpeakerSwitchEvent {
}
