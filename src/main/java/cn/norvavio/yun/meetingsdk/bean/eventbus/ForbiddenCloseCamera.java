package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event: a camera may not be closed because the meeting wants cameras on. uniqueId is the
 * member whose camera it is; isLocalUser tells whether it is this client's.
 */
public class ForbiddenCloseCamera {
    public boolean forbidden;
    public String uniqueId;
    public boolean isLocalUser;

    public ForbiddenCloseCamera(boolean forbidden, String uniqueId, boolean isLocalUser) {
        this.forbidden = forbidden;
        this.uniqueId = uniqueId;
        this.isLocalUser = isLocalUser;
    }
}
