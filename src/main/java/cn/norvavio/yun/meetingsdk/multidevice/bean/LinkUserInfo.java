package cn.norvavio.yun.meetingsdk.multidevice.bean;

import cn.norvavio.yun.meetingbase.bean.CommonResult;

/**
 * The meeting server's answer about a user, whose data is the user's public profile.
 */
public class LinkUserInfo extends CommonResult<LinkUserInfo> {
    public String nickname;
    public String picture_url;
}
