/*
 * Camera permission setting; as a boxed Boolean, need_open_video stays null when the key is
 * absent, which is not the same as false.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import java.io.Serializable;

public class SetOpenCameraPermissionStatus implements Serializable {
    public Boolean need_open_video;
}
