package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩工具
 */
public class ImageCompressor {

  /**
   * 将待压缩的图片 进行压缩，返回压缩后的图片的绝对路径
   *
   * @param context   上下文
   * @param imagePath 待压缩图片的绝对路径
   * @param outputDir 压缩后图片的存放目录
   * @param reqWidth  需求的图片的宽度
   * @param reqHeight 需求过的图片的高度
   * @return 压缩后的图片的绝对路径，如果空则表示压缩失败
   */
  public static String compressImage(Context context, String imagePath, String outputDir, int reqWidth, int reqHeight) {
    // Two streams are opened on the same path because decodeBounds closes the first one.
    try {
      // Reads only width, height and MIME type. If decoding fails, outWidth and outHeight are -1,
      // which leads to a sample size below 1 and the original path is returned.
      BitmapFactory.Options options = decodeBounds(new FileInputStream(imagePath));
      int imageWidth = options.outWidth;
      int imageHeight = options.outHeight;
      String imageType = options.outMimeType;
      // save the origin image type
      if (TextUtils.isEmpty(imageType)) {
        // An unknown type is treated as JPEG, so the output gets the ".jpeg" extension.
        imageType = "image/jpeg";
      }
      // For example, "image/png" becomes ".png" and "image/jpeg" becomes ".jpeg".
      String imageExt = imageType.replace("image/", ".");
      boolean saveAsJpg = ImageTypeUtils.isJpeg(imageType);
      // don't compress gif image // 不对 gif图片进行压缩
      if (!saveAsJpg && ImageTypeUtils.isGif(imageType)) {
        return imagePath;
      }
      int inSampleSize = calculateInSampleSize(imageWidth, imageHeight, reqWidth, reqHeight);
      // When no downsampling is needed, the original file is returned untouched.
      if (inSampleSize <= 1) {
        return imagePath;
      }
      // 获取图片的旋转角度
      int degree = readExifRotation(imagePath);
      File desFile = saveBitmap(context, new FileInputStream(imagePath), outputDir, inSampleSize, saveAsJpg ? imageExt : ".png", // JPEG 保留原始后缀，其余按 PNG 保存
              saveAsJpg, // 保存格式
              degree // 图片的原始旋转角度
      );
      // A null result means failure. The outer catch also returns null.
      return desFile == null ? null : desFile.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Always closes is. Throws IOException when the stream cannot be decoded into a bitmap.
   */
  public static Bitmap decodeSampledBitmap(InputStream is, int inSampleSize) throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // The decoder may round non-power-of-two values down to a power of two.
    options.inSampleSize = inSampleSize;
    options.inJustDecodeBounds = false;
    Bitmap originalBitmap;
    try {
      originalBitmap = BitmapFactory.decodeStream(is, null, options);
      if (originalBitmap == null) {
        throw new IOException("decode failed.");
      }
    } finally {
      IoUtils.closeQuietly(is);
    }
    return originalBitmap;
  }

  /**
   * 压缩图片并且将压缩后的图片存到 outputDir 文件夹
   *
   * @param context             上下文
   * @param originalImageStream 原始图片 输入流
   * @param outputDir           压缩图片后的存放的位置
   * @param inSampleSize        采样率
   * @param ext                 保存文件的后缀
   * @param saveAsJpg           是否保存为 JPEG，否则保存为 PNG
   * @param degree              图片需要旋转的角度
   * @return 压缩后的图片文件，输入流为空或采样率小于 1 时返回 null
   */
  public static File saveBitmap(Context context, InputStream originalImageStream, String outputDir, int inSampleSize, String ext, boolean saveAsJpg, int degree) throws IOException {
    File imageFile = null;
    FileOutputStream fos = null;
    Bitmap originalBitmap = null;
    try {
      // Even on this early return, the finally block recycles the bitmap and closes both streams.
      if (originalImageStream == null || inSampleSize < 1) {
        return null;
      }
      originalBitmap = decodeSampledBitmap(originalImageStream, inSampleSize);
      File dir = ensureDirectory(context, outputDir);
      // The name is "<millis>_<0..999999>" plus ext, in outputDir or, failing that, the cache dir.
      imageFile = new File(dir, generateFileName() + ext);
      fos = new FileOutputStream(imageFile);
      // Pixels are rotated before writing so the output image is stored upright.
      if (degree > 0) {
        originalBitmap = rotateBitmap(originalBitmap, degree);
      }
      if (saveAsJpg) {
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
      } else {
        // The quality value is ignored for PNG, which is lossless.
        originalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
      }
      fos.flush();
    } finally {
      IoUtils.recycle(originalBitmap);
      IoUtils.closeQuietly(originalImageStream, fos);
    }
    return imageFile;
  }

  /**
   * reqWidth and reqHeight must be positive, or the division yields Integer.MAX_VALUE or 0.
   * Example: 4000x3000 with reqHeight 1280 gives round(4000/1280) = 3. Example: 6000x1000 with
   * reqWidth 720 is an extreme ratio, so ceil(1000/720) = 2.
   */
  public static int calculateInSampleSize(int width, int imageHeight, int reqWidth, int reqHeight) {
    int initialSize = 1;
    if (width < imageHeight * 3 && (imageHeight < width * 3)) {
      // If either side is at most reqHeight, the result stays 1 and the caller skips compression.
      if (width > reqHeight && imageHeight > reqHeight) {
        if (width > imageHeight) {
          initialSize = Math.round((float) width / (reqHeight * 1.0f));
        } else {
          initialSize = Math.round((float) imageHeight / (reqHeight * 1.0f));
        }
      }
    } else {
      // for extreme aspect ratio case
      initialSize = (int) (width > imageHeight ?
              Math.ceil(imageHeight / (reqWidth * 1.0f)) :
              Math.ceil(width / (reqWidth * 1.0f)));
    }
    return initialSize;
  }

  /**
   * 解码 图片输入流 中的 图片宽高信息
   *
   * @param inputStream 要解码的图片输入流
   * @return 解码完成的 {@link BitmapFactory.Options} 数据，如果 inputStream 为null，则返回null
   */
  public static BitmapFactory.Options decodeBounds(InputStream inputStream) {
    if (inputStream == null) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Only the out* fields are filled in, and decodeStream returns null in this mode.
    options.inJustDecodeBounds = true;
    options.inSampleSize = 1;
    try {
      // resolve file to avoid out of memory exception
      BitmapFactory.decodeStream(inputStream, null, options);
    } finally {
      IoUtils.closeQuietly(inputStream);
    }
    return options;
  }

  /**
   * 确保文件夹存在，如果不存在则创建，创建失败则返回 cacheDir
   *
   * @param context context
   * @param dir     待创建的文件夹
   * @return 返回 dir 文件夹，或者 context.getCacheDir()
   */
  public static File ensureDirectory(Context context, String dir) {
    File file = new File(dir);
    File outDir = null;
    // mkdirs returns false when the directory already exists, so existence is checked before
    // falling back to the cache directory.
    if (!file.mkdirs()) {
      if (file.exists() && file.isDirectory()) {
        outDir = file;
      } else {
        outDir = context.getCacheDir();
      }
    } else {
      outDir = file;
    }
    return outDir;
  }

  /**
   * 从图片绝对路径中读取 图片的角度
   *
   * @param imagePath 图片的绝对路径
   * @return 图片角度
   */
  public static int readExifRotation(String imagePath) {
    // Only the three pure rotations are mapped. Flipped orientations and read errors give 0.
    try {
      ExifInterface exifInterface = new ExifInterface(imagePath);
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        return 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        return 90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        return 270;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * 将传入的图片进行旋转
   *
   * @param originalBitmap 原始图片
   * @param rotation       旋转角度
   * @return 旋转后的图片
   */
  public static Bitmap rotateBitmap(Bitmap originalBitmap, int rotation) {
    int w = originalBitmap.getWidth();
    int h = originalBitmap.getHeight();
    Matrix mtx = new Matrix();
    mtx.postRotate(rotation);
    // Returns a new bitmap. For 90 and 270 degrees, width and height are swapped.
    return Bitmap.createBitmap(originalBitmap, 0, 0, w, h, mtx, true);
  }

  public static String generateFileName() {
    // Two calls in the same millisecond with the same random value produce the same name.
    return System.currentTimeMillis() + "_" + (int) (Math.random() * 1000000);
  }

}
