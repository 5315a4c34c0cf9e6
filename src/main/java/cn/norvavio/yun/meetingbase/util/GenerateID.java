package cn.norvavio.yun.meetingbase.util;

import java.util.UUID;

public class GenerateID {

    private GenerateID() {
    }

    /**
     * A new unique id for a locally made message.
     */
    public static String getGeneratID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
