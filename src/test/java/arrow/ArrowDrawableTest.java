/*
 * Checks ArrowDrawable built from XML attributes. applyPadding adds the shadow and arrow sizes to
 * a view's padding on the arrow's side. setBounds lays out the arrow path, and the test reads that
 * path back.
 */
package arrow;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.RectF;
import android.view.View;

import cn.norvavio.yun.meetingsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrowDrawableTest {
    @Test
    public void attributesShapePaddingAndArrow() {
        Application app = RuntimeEnvironment.getApplication();
        // Sizes are given in px so that they do not scale with the density of the test screen.
        ArrowDrawable d = new ArrowDrawable(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ad_arrowHeight, "10px")
                .addAttribute(R.attr.ad_shadowSize, "2px")
                .addAttribute(R.attr.ad_radius, "0px")
                .addAttribute(R.attr.ad_arrowGravity, "top|center_horizontal")
                .build());
        View view = new View(app);
        view.setPadding(1, 1, 1, 1);

        d.applyPadding(view);
        assertEquals(13, view.getPaddingTop()); // 1 + shadow 2 + arrow 10
        // The arrow points up, so the bottom gets only the shadow: 1 + 2 = 3.
        assertEquals(3, view.getPaddingBottom());

        // Bounds running from x 100 to 300 give a centre of (100 + 300) / 2 = 200.
        d.setBounds(100, 0, 300, 60);
        RectF r = new RectF();
        d.arrowPath.computeBounds(r, true);
        assertEquals(200f, r.centerX(), 0.01f); // centred in bounds that do not start at 0
        assertEquals(2f, r.top, 0.01f); // the arrow tip reaches the shadow inset
    }
}
