/*
 * Draws a bitmap centered on a settable point: setImage stores the bitmap and records its width
 * and height, setPosition stores the center, and onDraw subtracts half the size from the center to
 * find the top-left corner. onDraw reads the bitmap stored by setImage.
 */
package memory.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.widget.ImageView;

public class DragableImage extends ImageView {

	private Bitmap mImage;
	
	private final Paint mPaint = new Paint();
	private final Point mSize = new Point();
	private final Point mPosition = new Point();
	
	public String partName;
	
	public DragableImage(Context context) {
		super(context);
	}
	
	public final void setImage(Bitmap image) {
		mImage = image;
		setSize(mImage.getWidth(), mImage.getHeight());
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		Log.e("x = " + (mPosition.x - mSize.x / 2), "y = " + (mPosition.y + mSize.y / 2));
		// For example, a 100x60 bitmap centered at (200,150) is drawn with its top-left corner at
		// (150,120).
		canvas.drawBitmap(mImage, mPosition.x - mSize.x / 2, mPosition.y - mSize.y / 2, mPaint);
	}
	
	/**
	 * Sets the position of the center of the image.
	 */
	public void setPosition(int x, int y) {
		mPosition.x = x;
		mPosition.y = y;
	}
	
	private final void setSize(int width, int height) {
		mSize.x = width;
		mSize.y = height;
	}
}
