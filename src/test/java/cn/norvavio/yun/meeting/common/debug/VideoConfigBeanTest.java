/*
 * Checks how VideoConfigBean maps its capture size and frame rate to string positions in
 * preference lists, which it reads through the application context.
 */
package cn.norvavio.yun.meeting.common.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.norvavio.yun.meeting.common.debug.bean.VideoConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoConfigBeanTest {
    @Test
    public void captureConfigMapsToThePreferenceIndexes() {
        Application app = RuntimeEnvironment.getApplication();
        // the defaults, 1920x1080 at 30 fps, are index 5 of both lists
        VideoConfigBean bean = new VideoConfigBean();
        assertEquals("5", bean.captureResIndex(app));
        assertEquals("5", bean.captureFrameIndex(app));

        // 960x540 at 24 fps should sit at index 3 of the size list and index 4 of the rate list.
        bean = new VideoConfigBean(960, 540, 24, 1, 2);
        assertEquals("3", bean.captureResIndex(app));
        assertEquals("4", bean.captureFrameIndex(app));
        bean.setCaptureResWidth(800);
        // No list entry matches 800x540, so the size index comes back null rather than a fallback
        // position.
        assertNull(bean.captureResIndex(app));
    }
}
