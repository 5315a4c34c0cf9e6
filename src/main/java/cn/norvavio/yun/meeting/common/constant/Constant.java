package cn.norvavio.yun.meeting.common.constant;

public class Constant {

    /** Progress of a create/save action, shown on its button. */
    public enum ProcessStatus {
        STARTED,
        PROCESSING
    }
}
