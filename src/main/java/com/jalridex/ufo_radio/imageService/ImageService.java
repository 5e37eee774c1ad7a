package com.jalridex.ufo_radio.imageService;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round images: the source is centre-cropped to a square, scaled to the given diameter and clipped
 * to a circle.
 */
public class ImageService {

	public static Bitmap getRoundedShape(Bitmap src, int size) {
		if (size <= 0)
			size = Math.min(src.getWidth(), src.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		float scale = (float) size / Math.min(src.getWidth(), src.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((size - src.getWidth() * scale) / 2f, (size - src.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	/** As getRoundedShape, with a ring of the given colour and width along the edge. */
	public static Bitmap getRoundedShapeWithCircle(Bitmap src, int size, int borderColor, float border) {
		Bitmap output = getRoundedShape(src, size);
		size = output.getWidth();
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		paint.setStrokeWidth(border);
		canvas.drawCircle(size / 2f, size / 2f, (size - border) / 2f, paint);
		return output;
	}
}
