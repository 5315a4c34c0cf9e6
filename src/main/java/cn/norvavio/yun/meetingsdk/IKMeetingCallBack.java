package cn.norvavio.yun.meetingsdk;

/**
 * Receives outcomes from KMeeting. result follows each registration, onLogin follows it when an
 * authCode was set, and resultNewToken follows renewToken.
 */
public interface IKMeetingCallBack {

  /**
   * 初始化的回调函数
   *
   * @param code 结果状态码
   * @param errorCode 错误码
   * @param msg 描述信息
   */
  void result(int code, int errorCode, String msg);

  /**
   * 重新租约 Token 后执行的回调函数
   *
   * @param code 结果状态码
   * @param errorCode 错误码
   * @param msg 描述信息
   */
  void resultNewToken(int code, int errorCode, String msg);

  /**
   * 在authCode不为空时, 会在注册回调后执行登陆，登陆的结果会在此回调中给出
   *
   * @param code 返回结果状态码，code为0时表示成功。code不为零时，请根据 msg 错误信息 进行错误码排查
   * @param msg 错误码描述
   * @param sid 本次登录得到的wpsSid
   */
  void onLogin(int code, String msg, String sid);

  /**
   * token即将过期时的回调
   */
  void onTokenPrivilegeWillExpire();

}
