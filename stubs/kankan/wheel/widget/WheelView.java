// Stand-in for kankan.wheel.widget.WheelView of android-wheel: a view for XML layouts that shows its
// adapter's items as a vertical wheel (the current item in the middle band, neighbours above and below)
// and lets the user turn it by dragging or flinging up and down, or by tapping an item above or below the
// middle; it answers the current item's index.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 24;
	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	// How far, in pixels, the wheel is turned past the current item (positive: towards the next item).
	private float offset;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint();
	private final Paint bandPaint = new Paint();
	private final int itemHeight;

	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private int lastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		backgroundPaint.setColor(Color.rgb(245, 245, 245));
		bandPaint.setColor(Color.rgb(210, 210, 210));
		itemHeight = Math.round(textSize * 1.8f);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				turnBy(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				if (steps != 0)
					setCurrentItem(currentItem + steps);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0)
			index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		scroller.forceFinished(true);
		currentItem = index;
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	// Turns the wheel by distance pixels, moving the current item whenever a neighbour is nearer the
	// middle; it stops at the first and last items.
	private void turnBy(float distance) {
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		offset += distance;
		while (offset > itemHeight / 2f && currentItem < count - 1) {
			currentItem++;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && currentItem > 0) {
			currentItem--;
			offset += itemHeight;
		}
		if ((currentItem >= count - 1 && offset > 0) || (currentItem <= 0 && offset < 0))
			offset = 0;
		invalidate();
	}

	// Lets the wheel come to rest with the current item in the middle.
	private void snap() {
		if (offset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -Math.round(offset), SNAP_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null)
			return super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			snap();
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			turnBy(delta);
			lastScrollY = y;
			// A fling that has reached the first or last item stops there.
			if ((delta < 0 && currentItem == 0 && offset == 0)
					|| (delta > 0 && currentItem == viewAdapter.getItemsCount() - 1 && offset == 0))
				scroller.forceFinished(true);
			if (scroller.isFinished())
				snap();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		if (viewAdapter != null) {
			for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
				CharSequence text = viewAdapter.getItemText(i);
				if (text != null)
					textWidth = Math.max(textWidth, (int) Math.ceil(textPaint.measureText(text.toString())));
			}
		}
		int width = textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (viewAdapter == null)
			return;

		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float baseline = -(metrics.ascent + metrics.descent) / 2f;
		int reach = getHeight() / itemHeight / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			CharSequence text = viewAdapter.getItemText(currentItem + i);
			if (text == null)
				continue;
			float y = centerY + i * itemHeight - offset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
			boolean current = i == 0;
			textPaint.setColor(current ? Color.BLACK : Color.argb((int) (255 * (1f - 0.7f * distance)), 96, 96, 96));
			textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text.toString(), centerX, y + baseline, textPaint);
		}
	}
}
