package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * The shared file's display: its play mode and its orientation.
 */
public class FIleStatus {
    public int fileDisPlayMode;
    public int fileOrientation;
}
