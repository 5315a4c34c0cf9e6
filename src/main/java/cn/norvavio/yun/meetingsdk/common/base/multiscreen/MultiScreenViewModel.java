/*
 * View-model base for multi-screen fragments. It keeps the Application as its context plus two
 * callbacks injected through setters, and both callbacks stay null until they are set.
 */
package cn.norvavio.yun.meetingsdk.common.base.multiscreen;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import cn.norvavio.yun.meetingsdk.ui.base.ModelBase;
import cn.norvavio.yun.meetingsdk.ui.base.ViewModelBase;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

public abstract class MultiScreenViewModel<M extends ModelBase> extends ViewModelBase<M> {
    public IWebMeetingCallback mCallBack;
    public IFragmentCallback fragmentCallback;

    public M model;
    /** the application, for resources */
    public Context context;

    public MultiScreenViewModel(@NonNull Application application) {
        super(application);
        // Keeping the Application rather than an Activity context avoids holding a screen beyond
        // its lifetime.
        context = application;
    }

    public void setCallBack(IWebMeetingCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void setFragmentManager(IFragmentCallback fragmentManager) {
        this.fragmentCallback = fragmentManager;
    }

}
