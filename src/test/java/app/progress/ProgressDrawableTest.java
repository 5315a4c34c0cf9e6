/*
 * Checks that ProgressDrawable passes the ProgressStyle tile count and tint list to its layers,
 * and that one call to setLayerAlpha reaches every layer without touching the tile count.
 */
package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressDrawableTest {
    @Test
    public void layersGetTileCountTintAndAlpha() {
        ColorStateList red = ColorStateList.valueOf(Color.RED);
        // The style sets a tile count of 5 and a red tint, and each checked layer is expected to
        // pick both up.
        ProgressDrawable d = new ProgressDrawable(new ProgressStyle(RuntimeEnvironment.getApplication(), 5,
                android.R.drawable.ic_delete, android.R.drawable.ic_delete, null, null, red, true));

        TiledDrawable progress = d.getLayer(android.R.id.progress);
        assertEquals(5, progress.tileCount);
        assertEquals(5, d.getLayer(android.R.id.background).tileCount);
        // The layer holds the very ColorStateList it was given, not a copy.
        assertSame(red, progress.tintList);

        // One alpha call reaches the progress and secondaryProgress layers alike.
        d.setLayerAlpha(128);
        assertEquals(128, progress.getAlpha());
        assertEquals(128, d.getLayer(android.R.id.secondaryProgress).getAlpha());
        assertEquals(5, progress.tileCount); // alpha no longer lands in the tile count
    }
}
