/*
 * Runs from the list's post queue after the audio dialog is confirmed. It makes the stored bean
 * the only audio owner, redraws the list, then tells the engine only if the owner changed.
 */
package cn.norvavio.yun.meetingsdk.multidevice.ui;

public class AudioOwnerPostRunnable implements Runnable {
    public final AudioOwnerDialogListener listener;

    public AudioOwnerPostRunnable(AudioOwnerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.adapter == null) {
            return;
        }
        // 通知adapter更新，并通知engine
        listener.fragment.updateAudioOwner(listener.bean);
        listener.fragment.adapter.notifyDataSetChanged();
        listener.fragment.syncAudioOwner();
    }
}
