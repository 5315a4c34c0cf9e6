package cn.norvavio.yun.meeting.common.bean.server;

import java.io.Serializable;

public class TVControllerConfig implements Serializable {
}
