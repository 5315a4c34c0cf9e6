package cn.norvavio.yun.meetingsdk.ui.base;

/**
 * The server calls of one screen, made for the view model that owns them.
 */
public abstract class ModelBase<VM extends ViewModelBase> {
    public final VM owner;

    public ModelBase(VM owner) {
        this.owner = owner;
    }
}
