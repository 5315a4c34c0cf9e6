/*
 * Holds an error's code string and message, which Gson reads and writes under the names "code" and
 * "msg". Instances come from either constructor or from create, which copies a CommonError.
 */
package com.velberia.kim.core.api;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.event.request.CommonError;

import java.io.Serializable;

public class ErrorCode implements Serializable{

  public static final String UNKNOWN = "Unknown";
  public static final String PARAM_ERROR = "ParamError";
  public static final String FILE_NOT_FOUND = "FileNotFound";

  /**
   *   AK丢失
   */
  public static final String AK_LOST = "AK_Lost";




  @SerializedName("code")
  public String code;

  @SerializedName("msg")
  public String msg;

  public static ErrorCode create(CommonError commonError) {

    ErrorCode errorCode = new ErrorCode();

    // A null input returns the default instance: code is UNKNOWN and msg stays null.
    if (commonError == null) {
      return errorCode;
    }

    // The result overwrites the UNKNOWN default, even when it is null.
    errorCode.code = commonError.getResult();
    errorCode.msg = commonError.getMsg();

    return errorCode;
  }

  public ErrorCode() {

    // Without an explicit code, code starts as UNKNOWN rather than null.
    this.code = UNKNOWN;
  }
  public ErrorCode(String code){
    this.code = code;
  }

  @Override
  public String toString() {
    return "ErrorCode{" +
        "code='" + code + '\'' +
        ", msg='" + msg + '\'' +
        '}';
  }


}
