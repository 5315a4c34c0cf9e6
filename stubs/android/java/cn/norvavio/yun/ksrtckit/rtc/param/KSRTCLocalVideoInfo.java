package cn.norvavio.yun.ksrtckit.rtc.param;

/**
 * Stand-in for the RTC media engine's local video statistics (outside code no registry serves).
 * The stand-in engine encodes nothing, so it reports the capture format with no bits sent.
 */
public class KSRTCLocalVideoInfo {
    public int sentBitrate;
    public int sentFrameRate;
    public int encoderOutputFrameRate;
    public int rendererOutputFrameRate;
    public int targetBitrate;
    public int targetFrameRate;
    public int encodedBitrate;
    public int encodedFrameWidth;
    public int encodedFrameHeight;
    public int captureFrameWidth;
    public int captureFrameHeight;
    public int captureFrameRate;
    public int txPacketLossRate;
    public int encodedFrameCount;
    public int qualityAdaptIndication;
    public int regulatedCaptureFrameRate;
    public int regulatedCaptureFrameWidth;
    public int regulatedCaptureFrameHeight;
    public int codecType;
    public boolean hwEncoderAccelerating;
}
