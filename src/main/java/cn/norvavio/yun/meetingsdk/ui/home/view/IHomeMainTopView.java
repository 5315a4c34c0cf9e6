package cn.norvavio.yun.meetingsdk.ui.home.view;

import cn.norvavio.yun.meetingbase.bean.chat.GetUserInfoResult;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

/**
 * The home screens' top bar: the account's avatar and the personal menu built from the user's
 * details.
 */
public interface IHomeMainTopView {
    void setAvatar(String url);

    void setCallback(IWebMeetingCallback callback);

    void setFragmentCallback(IFragmentCallback callback);

    void setUserInfoPopWindow(GetUserInfoResult result);
}
