/*
 * Checks whether the agreement version published by the server differs from the one stored
 * locally, and tells the hosting activity when it does. check drops calls it cannot serve and then
 * calls apiGetAgreement. When no version is stored yet, the first non-empty server version is
 * simply saved. A later, different version is passed to the activity through
 * IWebMeetingCallback.notifyProtocolUpdate. The known version lives in a field backed by shared
 * preferences under protocol_version, and it changes only through setProtocolVersion.
 */
package cn.norvavio.yun.meetingsdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.common.base.dialog.manager.MeetingWindowManager;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.WindowWrapper;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.PublicAgreementBean;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.dialog.ProtocolDialog;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;
import cn.norvavio.yun.meetingsdk.web.webview.MeetingSDKWebViewActivity;

public final class ProtocolUpdateManager {
   public final static String TAG = "ProtocolUpdateManager";
   private ProtocolDialog dialogFragment;
   /**
    * In-memory copy of the accepted agreement version; it stays null until the first read or
    * write.
    */
   private String protocolVersion;
   /**
    * Set by check; each accepted call replaces the previous value.
    */
   private IFragmentCallback mFragmentCallback;

   /**
    * Holder idiom: INSTANCE is created when this class is first initialized, and the JVM makes
    * that initialization thread-safe.
    */
   public static class ProtocolUpdateInstanceHolder {
      public static final ProtocolUpdateManager INSTANCE =
              new ProtocolUpdateManager();

      public static ProtocolUpdateManager getInstance() {
         return INSTANCE;
      }
   }

   private ProtocolUpdateManager() {
   }

   public static ProtocolUpdateManager getInstance() {
      return ProtocolUpdateInstanceHolder.getInstance();
   }

   /**
    * Returns false without sending a request when the activity is null or destroyed, when
    * isKMeeting is false, or when no sid is set. True means only that the request was sent, not
    * that an update was found.
    */
   public boolean check(final FragmentActivity activity, IFragmentCallback fragmentCallback) {
      if (activity == null || activity.isDestroyed()) {
         return false;
      }
      if (!MeetingSDKApp.getInstance().isKMeeting()) {
         return false;
      }
      if (TextUtils.isEmpty(MeetingSDKApp.getInstance().getWpsSid())) {
         return false;
      }
      mFragmentCallback = fragmentCallback;
      apiGetAgreement(activity);
      return true;
   }

   private void apiGetAgreement(FragmentActivity activity) {
      // Failures are ignored, so a network error leaves both the stored version and the activity
      // untouched.
      ApiServer.getInstance().apiGetAgreement(new HttpCallback<PublicAgreementBean>() {
               @Override
               public void onFailed(int requestId, int code, String message) {
                  super.onFailed(requestId, code, message);
               }

               @Override
               public void onSucceed(int requestId, PublicAgreementBean response) {
                  super.onSucceed(requestId, response);
                  if (response != null) {
                     if (!TextUtils.isEmpty(response.version)) {
                        // If no version is stored yet, the server's version is adopted silently.
                        // For example, a first run with server version 2 stores 2 and notifies
                        // nothing.
                        if (TextUtils.isEmpty(getProtocolVersion())) {
                           setProtocolVersion(response.version);
                        } else if (!TextUtils.equals(response.version, getProtocolVersion())) {
                           if (activity instanceof IWebMeetingCallback) {
                              ((IWebMeetingCallback) activity).notifyProtocolUpdate(response);
                           }
                        }
                     }
                  }
               }
            },
              TAG
      );
   }


   @Deprecated
   private void dialogShow(final FragmentActivity activity, String version) {
      if (AppUtil.isDestroy(activity)) {
         return;
      }
      if (isShow()) {
         return;
      }
      if (dialogFragment == null) {
         dialogFragment = new ProtocolDialog.Builder()
                 .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                       dialogFragment = null;
                    }
                 })
                 .setProtocolDialogCallBack(new ProtocolDialog.ProtocolDialogCallBack() {
                    @Override
                    public void onAgreeClick() {
                       setProtocolVersion(version);
                    }

                    @Override
                    public void onNotAgreeClick() {
                       activity.finish();
                       ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                       am.restartPackage(activity.getPackageName());
                       System.exit(0);
                    }

                    @Override
                    public void onToProtocolClick() {
                       if (mFragmentCallback != null) {
                          MeetingSDKWebViewActivity.newInstance(activity,
                                  "https://meeting.office.example/meeting/privacy?hideheader=true",
                                  MeetingSDKApp.getInstance().getWpsSid(),
                                  MeetingSDKApp.getInstance().getMeetingUA(),
                                  false,
                                  AppUtil.getInstance().getAppName());
                       }
                    }
                 })
                 .isUpdate(true)
                 .build();
      }
      WindowWrapper windowWrapper = new WindowWrapper.Builder()
              .setUnique(true)
              .setCanShow(true)
              .setWindowName(TAG)
              .window(dialogFragment)
              .priority(1)
              .build();
      MeetingWindowManager.getInstance().add(activity, windowWrapper);
   }

   /**
    * True only while a dialog instance exists and its Dialog is showing.
    */
   public boolean isShow() {
      return this.dialogFragment != null &&
              this.dialogFragment.getDialog() != null &&
              this.dialogFragment.getDialog().isShowing();
   }

   /**
    * Loads the version lazily from preferences; while the field is null or empty, every call reads
    * preferences again.
    */
   public String getProtocolVersion() {
      if (TextUtils.isEmpty(protocolVersion)) {
         protocolVersion = SharedPrefsUtils.getStringPreference(AppUtil.getApp(), "protocol_version");
      }
      return protocolVersion;
   }

   /**
    * Turns null into an empty string before caching and storing it; returns the result of the
    * preference write.
    */
   public boolean setProtocolVersion(String version) {
      this.protocolVersion = version == null ? "" : version;
      return SharedPrefsUtils.setStringPreference(AppUtil.getApp(), "protocol_version", protocolVersion);
   }
}
