/*
 * Decides whether the current user may go on, using a verified flag cached in shared preferences,
 * a server identity request and a verification dialog. check reads the cached flag first. If the
 * flag is not set, it asks the server on the first pass and goes straight to the dialog after
 * that. The server reply updates the in-memory flags and may store the verified flag, so later
 * checks skip the network. Closing the dialog starts a silent re-request, which stores a
 * verification made while the dialog was open.
 */
package cn.norvavio.yun.meetingsdk.common;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingbase.common.base.dialog.manager.MeetingWindowManager;
import cn.norvavio.yun.meetingbase.common.base.dialog.window.WindowWrapper;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.NetUtil;
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.CertificationIdentityBean;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.dialog.CertificationDialog;

public final class CertificationManager {
   public final static String TAG = "CertificationManager";

   /**
    * Kept so isShow can test it and dialogShow can reuse it; it is cleared on dismiss so the next
    * show builds a new dialog.
    */
   private CertificationDialog dialogFragment;

   /**
    * Stays true until the first server reply that has need_verify set; while it is true, check
    * asks the server instead of opening the dialog directly.
    */
   public boolean needInitCheckCertification = true;

   /**
    * Set once the server says no verification is needed; nothing resets it, so from then on every
    * check returns true without reading preferences.
    */
   private boolean isNoNeedCertification = false;

   public interface VerificationCallback {
      void pass();

      void fail();
   }

   /**
    * Holder idiom: the JVM creates INSTANCE when this class is first initialized, and class
    * initialization is thread-safe.
    */
   public static class CertificationInstanceHolder {

      public static final CertificationManager INSTANCE =
            new CertificationManager();

      public static CertificationManager getInstance() {
         return INSTANCE;
      }
   }

   private CertificationManager() {
   }

   public static CertificationManager getInstance() {
      return CertificationInstanceHolder.getInstance();
   }

   /**
    * Returns true only when verification is not needed or is already stored for the current sid.
    * Otherwise it starts the async request or shows the dialog and returns false, so callers
    * should not go on when it returns false. A null activity returns false and does nothing. With
    * no network it only shows a toast, and the request or dialog still follows.
    */
   public boolean check(FragmentActivity activity, boolean isShowToast) {
      LogUtil.d(TAG, "check | isNoNeedCertification = " + isNoNeedCertification);
      if (isNoNeedCertification) {
         return true;
      }
      boolean isVerified = getIsVerified(MeetingSDKApp.getInstance().getWpsSid());
      if (isVerified) {
         LogUtil.d(TAG, "check | verified");
         return true;
      } else {
         if (activity == null) {
            return false;
         }
         if (!NetUtil.isUsingNetwork(activity)) {
            if (isShowToast) {
               ToastUtil.showCenterToast(activity.getString(R.string.meetingbase_network_error_tips));
            }
         }
         LogUtil.d(TAG, "check | needInitCheckCertification = " + needInitCheckCertification);
         if (needInitCheckCertification) {
            requestIdentity(true, activity);
         } else {
            dialogShow(activity);
         }
         return false;
      }
   }

   /**
    * The key is the prefix followed by the sid, so sid abc reads user_is_verified_abc; a null or
    * empty sid uses the bare prefix. A missing key reads as false.
    */
   public boolean getIsVerified(String wpsSid) {
      String key = "user_is_verified_";
      if (!TextUtils.isEmpty(wpsSid)) {
         key += wpsSid;
      }
      return SharedPrefsUtils.getBooleanPreference(AppUtil.getApp(), key
            , false);
   }


   public boolean isShow() {
      return this.dialogFragment != null &&
            this.dialogFragment.getDialog() != null &&
            this.dialogFragment.getDialog().isShowing();
   }

   public void requestIdentity(boolean showDialog, FragmentActivity activity) {
      LogUtil.d(TAG, "requestIdentity");
      requestIdentity(showDialog, activity, null);
   }

   /**
    * A failed request calls pass, and so does a reply with need_verify false. A reply with
    * verified 1 stores the flag and calls pass. A reply with verified 0 queues the dialog and
    * calls fail only when showDialog is true; otherwise it calls pass. Any other verified value
    * calls pass. A null response calls neither method.
    */
   public void requestIdentity(boolean showDialog, FragmentActivity activity, VerificationCallback callback) {
      LogUtil.d(TAG, "requestIdentity");
      ApiServer.getInstance().requestIdentity(new HttpCallback<CertificationIdentityBean>() {
         @Override
         public void onFailed(int requestId, int code, String message) {
            super.onFailed(requestId, code, message);
            LogUtil.d(TAG, "onFailed");
            if (callback != null) {
               callback.pass();
            }
         }

         @Override
         public void onSucceed(int requestId, CertificationIdentityBean response) {
            super.onSucceed(requestId, response);
            if (response != null) {
               LogUtil.d(TAG, "requestIdentity | response is " + response.toString());
               if (response.need_verify) {
                  if (response.verified == 1) {
                     setIsVerified(MeetingSDKApp.getInstance().getWpsSid(), true);
                     if (callback != null) {
                        callback.pass();
                     }
                  } else if (response.verified == 0) {
                     if (showDialog) {
                        dialogShow(activity);
                        if (callback != null) {
                           callback.fail();
                        }
                     } else {
                        if (callback != null) {
                           callback.pass();
                        }
                     }
                  } else {
                     if (callback != null) {
                        callback.pass();
                     }
                  }
                  // Any reply that requires verification ends the first-time phase, so later check
                  // calls open the dialog directly.
                  needInitCheckCertification = false;
               } else {
                  isNoNeedCertification = true;
                  if (callback != null) {
                     callback.pass();
                  }
               }

            }
         }
      }, CertificationManager.this);
   }

   public boolean setIsVerified(String wpsSid, boolean verified) {
      String key = "user_is_verified_";
      if (!TextUtils.isEmpty(wpsSid)) {
         key += wpsSid;
      }
      return SharedPrefsUtils.setBooleanPreference(AppUtil.getApp(), key, verified);
   }


   /**
    * Does nothing if the activity is destroyed or the dialog is already showing. Otherwise the
    * dialog goes to MeetingWindowManager as a unique window named TAG rather than being shown
    * directly.
    */
   private void dialogShow(FragmentActivity activity) {
      LogUtil.d(TAG, "dialogShow");
      if (AppUtil.isDestroy(activity)) {
         LogUtil.d(TAG, "dialogShow | activity is destroy return");
         return;
      }
      if (isShow()) {
         LogUtil.d(TAG, "dialogShow | dialog is showing return");
         return;
      }
      if (dialogFragment == null) {
         dialogFragment = new CertificationDialog.Builder()
               .setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                     // Asks the server again without a dialog, so a verification finished in the
                     // dialog gets stored. Clearing the field lets the next dialogShow build a new
                     // dialog.
                     requestIdentity(false, activity);
                     dialogFragment = null;
                  }
               })
               .build();
      }
      WindowWrapper windowWrapper = new WindowWrapper.Builder()
            .setUnique(true)
            .setCanShow(true)
            .setWindowName(TAG)
            .window(dialogFragment)
            .priority(9)
            .build();
      MeetingWindowManager.getInstance().add(activity, windowWrapper);
   }
}
