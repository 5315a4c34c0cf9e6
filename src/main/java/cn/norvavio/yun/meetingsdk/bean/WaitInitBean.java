package cn.norvavio.yun.meetingsdk.bean;

import android.text.TextUtils;

import cn.norvavio.yun.meetingbase.util.CommonUtil;

/**
 * What the waiting room learns from a meeting link: the code or link id at its end, as in
 * https://host/office/meeting/123456789.
 */
public class WaitInitBean {
    public String linkId;

    /** null for an empty link */
    public static WaitInitBean createWaitInitBean(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WaitInitBean bean = new WaitInitBean();
        bean.linkId = CommonUtil.getUrlLinkId(url);
        return bean;
    }
}
