package cn.norvavio.yun.meetingsdk.web;

/**
 * The scan request handed to the host's scanCode callback.
 */
public interface IMeetingScanCode {
    /** The text the host scanned. */
    void onScanResult(String content);
}
