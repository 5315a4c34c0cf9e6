package cn.norvavio.yun.meetingsdk.ui.presenter;

/**
 * Changing the user's nickname: the check of a new name, and sending it to the meeting server.
 */
public interface PutNickNameModel {

    /**
     * The tip that tells what is wrong with the name, or null when it may be used.
     */
    String checkNickName(String nickName);

    void putUserNickname(String newNickname);

    interface PutNickNameView {
        void putSuccess(String nickName);

        void putFailed(String message);
    }
}
