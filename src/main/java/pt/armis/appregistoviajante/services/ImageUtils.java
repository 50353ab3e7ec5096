/*
 * Prepares photos for upload and display. It decodes images from content URIs with subsampling,
 * corrects EXIF or MediaStore orientation, scales them to 600 pixels wide and re-encodes them as
 * JPEG at quality 80. getPic and handleRotateAndResize both end in compressBitmap, so their
 * callers get a JPEG round-tripped bitmap. Other helpers encode to bytes, fit images in a box,
 * give a temporary file path and build a round bordered drawable.
 */
package pt.armis.appregistoviajante.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    public static final String TAG = ImageUtils.class.getName();
    private static final String TEMP_FILE_NAME = "photo.jpg";
    private static final String TEMP_FILE_DIR = "RegistoViajante";
    private static final int PICTURE_QUALITY = 80;

    // Max Size image in pixels
    public static final int SCALED_MAX_WIDTH = 600;
    public static final int SCALED_MAX_HEIGHT = 600;

    // Scale image widht/height logo consulados
    public static final int SCALE_IMAGE_CONSULADO_WIDHT_HEIGHT = 200;


    /**
     * Encodes as JPEG at PICTURE_QUALITY; the bitmap itself is left unchanged.
     */
    public static byte[] compressPic(Bitmap picJPG) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        picJPG.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, bos);
        byte[] data = bos.toByteArray();
        return data;
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    /**
     * Downscales only when a side exceeds 600 pixels, then encodes to JPEG and decodes back, so
     * the result is a new bitmap carrying JPEG quality loss. For example, 1200x800 becomes 600x400
     * before encoding, while 500x300 keeps its size.
     */
    public static Bitmap compressBitmap(Bitmap picJPG){

        Bitmap compressedBitmap = picJPG;
        if(picJPG.getWidth() > SCALED_MAX_WIDTH || picJPG.getHeight() > SCALED_MAX_HEIGHT ){
            compressedBitmap = resize(picJPG);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, bos);
        byte[] data = bos.toByteArray();


        Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);

        return bitMap;
    }


    public static Bitmap rotate(Bitmap b, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), matrix, true);
		return b;
	}

	/**
	 * A scale of -1 on an axis mirrors along it; passing both flags equals a 180-degree turn.
	 */
	public static Bitmap flip(Bitmap b, boolean horizontal, boolean vertical) {
		Matrix matrix = new Matrix();
		matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
		b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), matrix, true);
		return b;
	}


	/**
	 * Decodes in two passes. The first reads only the bounds to pick a power-of-two sample size.
	 * The second decodes the subsampled pixels from a freshly opened stream, because the first
	 * stream was read and closed. The result is then resized to 600 pixels wide, given its EXIF
	 * orientation when a file path is found, and passed through compressBitmap.
	 */
	public static Bitmap getPic(Context context, Uri picUri, Integer targetWidth, Integer targetHeight){
		Bitmap picJPG = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			ContentResolver cr = context.getContentResolver();
			InputStream inputStream = cr.openInputStream(picUri);

			// Decode image size
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			int original_width = options.outWidth;
			int original_height = options.outHeight;

			int width = targetWidth == null ? original_width : targetWidth;

			int height = targetHeight == null ? original_height : targetHeight;

			int scaledSize = 1;
			if (options.outHeight > SCALED_MAX_HEIGHT || options.outWidth > SCALED_MAX_WIDTH) {
				// Rounds log base 0.5 of 600/largest side to a power of two: a 2400-pixel side
				// gives scale 0.25, exponent 2, sample size 4; a 1000-pixel side gives 0.6,
				// exponent 0.74 rounded to 1, sample size 2.
				double scale = SCALED_MAX_WIDTH / (double)Math.max(options.outHeight, options.outWidth);
				scaledSize = (int) Math.pow(2, (int)Math.round(Math.log(scale)/Math.log(0.5)));

			}


			options.inJustDecodeBounds = false;
			options.inSampleSize = scaledSize;

			inputStream = context.getContentResolver().openInputStream(picUri);
			picJPG = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
		}
		catch (FileNotFoundException e) {
			Log.e(TAG, "Erro ao abrir stream da imagem", e);
		}
		catch (IOException e) {
			Log.e(TAG, "Erro ao abrir stream da imagem", e);
		}
		if (picJPG != null) {
			// Always scaled to SCALED_MAX_WIDTH wide, up or down, before orientation is applied.
			picJPG = resize(picJPG);
			try {
				Matrix matrix = new Matrix();
				// EXIF is read from a file path resolved by UriUtils; when none is found, the
				// orientation is left as decoded.
				String picUriPath = UriUtils.getPath(context, picUri);
				if (picUriPath != null && !picUriPath.isEmpty()) {
					ExifInterface exif = new ExifInterface(picUriPath);
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					// Mirror cases use flip and turn cases use rotate; transpose and transverse
					// leave the bitmap as it is.
					switch(orientation) {
						case ExifInterface.ORIENTATION_NORMAL:
							break;
						case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
							picJPG = ImageUtils.flip(picJPG, true, false);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							picJPG = ImageUtils.rotate(picJPG, 180);
							break;
						case ExifInterface.ORIENTATION_FLIP_VERTICAL:
							picJPG = ImageUtils.flip(picJPG, false, true);
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							picJPG = ImageUtils.rotate(picJPG, 90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							picJPG = ImageUtils.rotate(picJPG, 270);
							break;
						case ExifInterface.ORIENTATION_TRANSPOSE:
						case ExifInterface.ORIENTATION_TRANSVERSE:
							break;
					}

				}
			}
			catch (IOException e) {
				Log.e(TAG, "Erro ao obter orientacao da imagem", e);
			}
		}
		// null when the picture could not be opened or decoded
		return picJPG != null ? compressBitmap(picJPG) : null;
	}


	/**
	 * Always returns the same file, photo.jpg in a RegistoViajante folder under public Pictures,
	 * creating the folder on demand, so every call yields one shared path.
	 */
	public static File createExternalStoragePublicPicture(Context context) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), TEMP_FILE_DIR);

        if (!path.exists()) {
            path.mkdirs();
        }

        return new File(path, TEMP_FILE_NAME);
    }


    /**
     * Reads the rotation from MediaStore's orientation column; a null or empty cursor leaves 0,
     * meaning no turn. It then rotates, scales to 600 pixels wide and JPEG round-trips the result
     * through compressBitmap.
     */
    public static Bitmap handleRotateAndResize(Context context, Bitmap takenBitmap, Uri selectedImageUri) {

        Bitmap rotateImage = takenBitmap;

        // get image's config
        String[] imageOrientation = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor curImageOrientation = context.getContentResolver().query(selectedImageUri, imageOrientation, null, null, null);

        int rotatation = 0;
        if (curImageOrientation != null && curImageOrientation.moveToFirst()) {
            rotatation = curImageOrientation.getInt(curImageOrientation.getColumnIndex(imageOrientation[0]));
        }
        if (curImageOrientation != null) {
            curImageOrientation.close();
        }

        rotateImage = rotateImage(takenBitmap, rotatation);
        Bitmap resized = resize(rotateImage);
        return compressBitmap(resized);
    }

    /**
     * Obtain image if have a orientation
     */
    public static Bitmap rotateImage(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Fixes the width at 600 and keeps the aspect ratio, enlarging small images too: 1200x800
     * gives 600x400, and 300x600 gives 600x1200.
     */
    private static Bitmap resize(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float aspectRatio = (float)width / (float)height;
        int newHeight=(int)((float)SCALED_MAX_WIDTH / aspectRatio);


        return Bitmap.createScaledBitmap(bm, SCALED_MAX_WIDTH, newHeight, true);
    }

    /**
     * When the target box is wider than tall, the height is pinned and the width follows the image
     * ratio; otherwise the width is pinned. E.g. target 200x100 with a 400x400 image gives
     * 100x100, and target 200x200 with a 400x100 image gives 200x50. A non-positive target returns
     * the image unchanged.
     */
    public static Bitmap resize(Bitmap image, int targetMaxWidth, int targetMaxHeight) {
        if (targetMaxHeight > 0 && targetMaxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratio = (float) width / (float) height;

            float widthRatio = (float) targetMaxWidth / (float) targetMaxHeight;

            int resizedWidth = widthRatio > 1 ? (int) (targetMaxHeight * ratio) : targetMaxWidth;
            int resizedHeight = widthRatio > 1 ? targetMaxHeight : (int) (targetMaxWidth / ratio);

            return Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, true);
        } else {
            return image;
        }
    }

    /**
     * Draws the image on a white square one pixel larger than its shorter side, with the image's
     * bottom-right corner on the square's. It strokes a 2-pixel white circle and rounds the
     * corners to half the shorter side. For 300x200 the square is 201 and the offsets are -99 and
     * 1, so the left 99 columns fall outside.
     */
    public static RoundedBitmapDrawable createRoundedBitmapDrawableWithBorder(Bitmap bitmap, Resources res) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int bitmapRadius = Math.min(bitmapWidth, bitmapHeight) / 2;
        int bitmapSquareWidth = Math.min(bitmapWidth, bitmapHeight) + 1;
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmapSquareWidth, bitmapSquareWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        int x = bitmapSquareWidth - bitmapWidth;
        int y = bitmapSquareWidth - bitmapHeight;

        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, x, y, null);
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, bitmapSquareWidth / 2, borderPaint);

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, roundedBitmap);
        roundedBitmapDrawable.setCornerRadius(bitmapRadius);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }
}
