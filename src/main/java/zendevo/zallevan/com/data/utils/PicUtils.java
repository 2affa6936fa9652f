/*
 * Prepares a photo for saving as a JPEG. The path-based compressBitmap decodes the file at half
 * width and height and turns it upright from its EXIF orientation. It then hands the bitmap to the
 * Bitmap-based overload. That overload writes the bitmap into an app storage folder, after
 * deleting an older entry and the cached copy whose location comes from hashing the output path.
 * makeStorageAddress and hashKeyForDisk map any key to a two-level folder path under a cache
 * directory. CACHE_PATH is built when the class loads, so AppDelegate's context must already be
 * available.
 */
package zendevo.zallevan.com.data.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PicUtils {

	/**
	 * Returns 0 for normal or unknown orientations and when the file's EXIF data cannot be read.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The filter flag smooths the result. For 90 or 270 degrees, width and height swap.
	 */
	public static Bitmap rotaingBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Evaluated once, when the class is first used. getAppContext() must be non-null by then.
	 */
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ AppDelegate.getAppContext().getPackageName() + File.separator
			+ "cache";

	/**
	 * With a hash beginning "ab", the result is cacheDir/a/b/<hash>. If the fallback hashCode is
	 * negative, the first folder is "-".
	 */
	public final static String makeStorageAddress(String cacheDir, String hashkey) {
		String tmp = hashKeyForDisk(hashkey);
		StringBuilder builder = new StringBuilder(cacheDir);
		builder.append(File.separator);
		builder.append(tmp.charAt(0)).append(File.separator)
				.append(tmp.charAt(1)).append(File.separator).append(tmp);
		return builder.toString();

	}

	/**
	 * Produces the MD5 of the key's default-charset bytes as 32 lowercase hex characters, or the
	 * decimal hashCode if MD5 is unavailable.
	 */
	public final static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private final static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0..255, so byte -1 becomes "ff".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			// Pads single digits, so 0x0a becomes "0a" rather than "a".
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Uses <external root>/zendevo when external storage is mounted and <files dir>/zendevo
	 * otherwise. mkdir creates only the last folder level.
	 */
	private static String initPath() {
		String storepath = "";
		if (storepath.equals("")) {
			String appName = "zendevo";
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				storepath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + appName;
			} else {
				storepath = AppDelegate.getAppContext().getFilesDir() + "/"
						+ appName;
			}
			File f = new File(storepath);
			if (!f.exists()) {
				f.mkdir();
			}
		}
		return storepath;
	}

	public static String compressBitmap(final String picPath, final int compress,
			final String bitname) {
		Bitmap bit = null;
		try {
			File f = new File(picPath);
			if (f.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Halves each side, so 4000x3000 decodes as 2000x1500, a quarter of the pixels.
				opts.inSampleSize = 2; // 1/4 of size of source image
				bit = BitmapFactory.decodeFile(picPath, opts); // small image
			}
			// A missing file or a failed decode returns "".
			if (bit == null)
				return "";
		} catch (Exception e) {
			Log.v("zdx", "  eeeee-> " + e.toString());
			e.printStackTrace();
			return "";
		} catch (Throwable e) {
			return "";
		}
		// Reads orientation from the file, because the decoded bitmap carries no EXIF data.
		int degree = readPictureDegree(picPath);
		if (degree != 0) {
			// At 90 degrees, 2000x1500 becomes 1500x2000, so the source is recycled. At 180
			// degrees both sides match, so the source is kept.
			Bitmap rotated = rotaingBitmap(degree, bit);
			// recycle the source only when the rotated bitmap differs in both dimensions
			if (bit != null && !bit.isRecycled() && rotated != null && !rotated.isRecycled()
					&& rotated.getWidth() != bit.getWidth() && rotated.getHeight() != bit.getHeight()) {
				bit.recycle();
			}
			bit = rotated;
		}
		return compressBitmap(bit, compress, bitname);
	}

	/**
	 * Writes b as <storage>/<bitName>.jpg and returns that path, or "" on an IOException. A
	 * quality outside 0..100 becomes 60.
	 */
	public static String compressBitmap(Bitmap b, int compress, String bitName) {
		String fp = "";

		if (compress < 0 || compress > 100)
			compress = 60;

		String storepath = initPath();
		// FileOutputStream truncates any existing file, so a repeated bitName overwrites the
		// earlier image.
		fp = storepath + "/" + bitName + ".jpg";
		Log.v("zdx", "  jpeg path ->  " + fp);
		File rootFile = new File(storepath);
		String[] bfiles = rootFile.list();
		// Names from list() carry the extension while bitName does not, so this match only deletes
		// an entry named exactly bitName. list() gives null for a folder it cannot read.
		for (int i = 0; bfiles != null && i < bfiles.length; i++) {
			if (bitName.equals(bfiles[i])) {
				File delFile = new File(storepath + "/" + bfiles[i]);
				if (delFile.exists())
					delFile.delete();
				break;
			}
		}
		// remove the cached copy stored for this path
		String cachePath = makeStorageAddress(PicUtils.CACHE_PATH, fp);
		Log.v("zdx", "  cachePath path ->  " + cachePath);
		if (!cachePath.equals("")) {
			File delCacheFile = new File(cachePath);
			if (delCacheFile != null && delCacheFile.exists())
				delCacheFile.delete();
		}

		// try-with-resources closes the stream even if compress or flush throws.
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fp))) {
			b.compress(Bitmap.CompressFormat.JPEG, compress, bos);
			// The passed bitmap is recycled after writing, so callers must not use it afterward.
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			fp = "";
		}
		return fp;
	}

}
