/*
 * Validates a nickname and submits a new one to the server, then reports the outcome to the
 * attached view. Validation runs in a fixed order (empty, then over 30 characters, then character
 * checks) and returns the first matching tip, or null when the name passes. The submit path checks
 * that the view is still available before the request and again in each callback, because the view
 * can go away while the request is in flight.
 */
package cn.norvavio.yun.meetingsdk.ui.presenter;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.common.base.BasePresenter;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.personal.net.bean.UserNicknameBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PutNickNamePresenter extends BasePresenter<PutNickNameModel.PutNickNameView>
        implements PutNickNameModel {

    private static final String TAG = "JoinMeetingPresenter";

    // 匹配不含非法字符的字符串的正则
    private static final String regex1 = "^[^!@#$¥^*￥<>，,?]+$";
    // 匹配表情符哈
    private static final String regex2 = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
    // 非法字符提示
    private static final String ILLEGAL_CHAR_TIP = "昵称中不能包含非法字符或特殊符号";
    // 昵称不能为空提示
    private static final String NOT_NULL_TIP = "昵称不能为空";
    // 昵称字数已达到最大限制提示
    private static final String MORE_30_TIP = "昵称字数已达到最大限制(30个字)";

    public PutNickNamePresenter(PutNickNameModel.PutNickNameView view) {
        super(view);
    }

    // 校验昵称是否符合规则 能够被编辑提交
    public static String checkNickNameLegal(String nickName){
        // Checks stop at the first hit, so a 31-character name gets MORE_30_TIP even if it also
        // holds illegal characters. The length counts UTF-16 units of the untrimmed name.
        String tip = null;
        if (CommonUtil.isStrNull(nickName)) {
            tip = NOT_NULL_TIP;
        } else if(nickName.length()>30){
            tip = MORE_30_TIP;
        }else if(!isNickNameValidate(nickName)){
            tip = ILLEGAL_CHAR_TIP;
        }
        return tip;
    }

    // 昵称是否合法（不含非法字符且不是表情符号）
    public static boolean isNickNameValidate(String nickName) {
        // Trimming first means a name of only spaces becomes empty and fails regex1, whose + needs
        // at least one character.
        nickName = CommonUtil.getNotNull(nickName).trim();
        Pattern p1 = Pattern.compile(regex1);
        Pattern p2 = Pattern.compile(regex2,  Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher m1 = p1.matcher(nickName);
        Matcher m2 = p2.matcher(nickName);
        // matches() tests the whole trimmed string for regex1. The regex2 test is true when any
        // emoji character appears anywhere in the name.
        return m1.matches() && !m2.find();
    }

    @Override
    public String checkNickName(String nickName) {
        // Runs the same checks in the same order as checkNickNameLegal, through the model
        // interface.
        String tip = null;
        if (CommonUtil.isStrNull(nickName)) {
            tip = NOT_NULL_TIP;
        } else if(nickName.length()>30){
            tip = MORE_30_TIP;
        }else if(!isNickNameValidate(nickName)){
            tip = ILLEGAL_CHAR_TIP;
        }
        return tip;
    }

    @Override
    public void putUserNickname(String newNickname) {
        if(!viewModelAvailable()){
            return;
        }
        // The not-null name is captured here so that putSuccess reports exactly the value that was
        // sent.
        final String nickname = CommonUtil.getNotNull(newNickname);
        ApiServer.getInstance().putUserNickname(
                nickname,
                new HttpCallback<UserNicknameBean>() {
                    @Override
                    public void onFailed(int what, int errorCode, String errorMsg) {
                        super.onFailed(what, errorCode, errorMsg);
                        // A failed request reaches the view only if the view is still available.
                        if(viewModelAvailable()){
                            getViewModel().putFailed(errorMsg);
                        }
                    }

                    @Override
                    public void onSucceed(int what, UserNicknameBean userNicknameBean) {
                        if(viewModelAvailable()){
                            LogUtil.d(TAG, "res: " + userNicknameBean);
                            // A reply counts as success only when it is present with code 0.
                            // Otherwise the server's error_msg is shown if it is non-empty, and
                            // the default tip string is shown if not.
                            if (userNicknameBean == null || userNicknameBean.code != 0) {
                                String errorMsg = AppUtil.getApp().getString(R.string.meetingsdk_wait_nickname_dialog_tips);
                                if(userNicknameBean!=null && !TextUtils.isEmpty(userNicknameBean.error_msg)){
                                    errorMsg = userNicknameBean.error_msg;
                                }
                                getViewModel().putFailed(errorMsg);
                            } else {
                                getViewModel().putSuccess(nickname);
                            }
                        }
                    }
                }
                , PutNickNamePresenter.this);
    }
}
