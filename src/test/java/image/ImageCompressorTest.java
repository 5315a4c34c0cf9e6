/*
 * Writes test images through Robolectric's Bitmap and checks ImageCompressor.compressImage. An
 * image larger than the requested size is downsampled into the given output folder. One that
 * already fits comes back under its own path. When the output folder cannot be created, the result
 * goes straight into the app's cache folder.
 */
package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {
    /**
     * Encodes a blank ARGB bitmap of the given size at quality 90 and returns the file's absolute
     * path, the form compressImage takes as its source.
     */
    private static String writeImage(File dir, String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void largeImageIsDownsampledIntoOutputDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String src = writeImage(app.getCacheDir(), "big.jpg", 1200, 800, Bitmap.CompressFormat.JPEG);
        File out = new File(app.getFilesDir(), "thumbs");

        String result = ImageCompressor.compressImage(app, src, out.getPath(), 200, 200);

        assertEquals(out, new File(result).getParentFile());
        // A JPEG source is expected to come out with a .jpeg name in the requested folder.
        assertTrue(result.endsWith(".jpeg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result, o);
        assertEquals(200, o.outWidth); // sample size round(1200 / 200) = 6
        // an image no larger than asked for is left as it is
        String small = writeImage(app.getCacheDir(), "small.png", 100, 80, Bitmap.CompressFormat.PNG);
        // For a 100x80 image under a 200x200 request, the very same path string is expected back,
        // with no new file written.
        assertEquals(small, ImageCompressor.compressImage(app, small, out.getPath(), 200, 200));
    }

    @Test
    public void outputGoesToCacheDirWhenOutputDirCannotBeMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String src = writeImage(app.getCacheDir(), "big.webp", 1200, 800, Bitmap.CompressFormat.WEBP);
        String blocked = src + "/sub"; // under a file: mkdirs fails

        String result = ImageCompressor.compressImage(app, src, blocked, 200, 200);

        // The fallback is the cache folder itself, not a folder inside it.
        assertEquals(app.getCacheDir(), new File(result).getParentFile());
        assertTrue(result, result.endsWith(".png")); // re-encoded as PNG, named so
        assertNotEquals(src, result);
    }
}
