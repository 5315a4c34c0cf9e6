package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

/**
 * Notices this client talking while its microphone is muted: the local volumes the RTC engine
 * reports (one every interval) are averaged over three seconds, and a loud enough average is
 * handed to the callback, once until reset.
 */
public class MuteMicroPhoneVolumeCheckHelper {

    public interface MicroPhoneVolumeCallback {
        void onVolume(double volume);
    }

    /** Average volume (0..255) counted as speaking. */
    public static final int SPEAKING_VOLUME = 40;
    /** How long volumes are averaged. */
    public static final int WINDOW_MS = 3000;

    private MicroPhoneVolumeCallback callback;
    private final int samplesPerWindow;
    private int samples;
    private long volumeSum;
    private boolean notified;

    public MuteMicroPhoneVolumeCheckHelper(MicroPhoneVolumeCallback callback, int intervalMs) {
        this.callback = callback;
        this.samplesPerWindow = Math.max(1, WINDOW_MS / Math.max(1, intervalMs));
    }

    public void addVolumeInfo(int volume) {
        if (callback == null || notified) return;
        volumeSum += volume;
        samples++;
        if (samples < samplesPerWindow) return;
        double average = (double) volumeSum / samples;
        samples = 0;
        volumeSum = 0;
        if (average >= SPEAKING_VOLUME) {
            notified = true;
            callback.onVolume(average);
        }
    }

    /** Starts over (the microphone was opened or closed): a new reminder may come. */
    public void resetCallback() {
        samples = 0;
        volumeSum = 0;
        notified = false;
    }

    public void onDestroy() {
        callback = null;
    }
}
