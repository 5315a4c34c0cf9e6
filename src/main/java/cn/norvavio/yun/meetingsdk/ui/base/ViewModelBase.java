package cn.norvavio.yun.meetingsdk.ui.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * A screen's view model; it makes its model (the server calls) as it is created.
 */
public abstract class ViewModelBase<M extends ModelBase> extends AndroidViewModel {

    public ViewModelBase(@NonNull Application application) {
        super(application);
        initModel();
    }

    public abstract void initModel();
}
