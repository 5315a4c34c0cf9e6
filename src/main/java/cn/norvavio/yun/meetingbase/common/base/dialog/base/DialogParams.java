/*
 * Collects CommonBaseDialog settings through setters that each return this, so new
 * DialogParams<T>().setTitle(a).setMessage(b) builds one object. No field uses T; it only ties the
 * params to the dialog's result type. Colours and text size treat 0 as unset.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.base;

/**
 * What a CommonBaseDialog shows. Colours are colour resource ids; a null title or message hides
 * its line. A custom layout shows only the dialog's own view, without title, message and buttons.
 */
public class DialogParams<T> {
    public String title;
    public String message;
    public int messageColor;
    /**
     * In dp. A value of 0 or less keeps the layout's size.
     */
    public int messageTextSize;
    public String positiveTxt;
    public int positiveColor;
    public String negativeTxt;
    public int negativeColor;
    /**
     * True shows only the subclass view. Title, message, buttons and their listeners are then
     * unused.
     */
    public boolean isCustomLayout;
    /**
     * Null gives a centred window wrapped to its content.
     */
    public BaseDialog.LayoutOpinion layoutOpinion;

    public DialogParams<T> setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogParams<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogParams<T> setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public DialogParams<T> setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
        return this;
    }

    public DialogParams<T> setPositiveTxt(String positiveTxt) {
        this.positiveTxt = positiveTxt;
        return this;
    }

    public DialogParams<T> setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
        return this;
    }

    public DialogParams<T> setNegativeTxt(String negativeTxt) {
        this.negativeTxt = negativeTxt;
        return this;
    }

    public DialogParams<T> setNegativeColor(int negativeColor) {
        this.negativeColor = negativeColor;
        return this;
    }

    public DialogParams<T> setIsCustomLayout(boolean isCustomLayout) {
        this.isCustomLayout = isCustomLayout;
        return this;
    }

    public DialogParams<T> setLayoutOpinion(BaseDialog.LayoutOpinion layoutOpinion) {
        this.layoutOpinion = layoutOpinion;
        return this;
    }
}
