// Stand-in for com.navdrawer.SimpleSideDrawer: a side drawer that takes the place of the activity's
// content in the window (so it must be made after setContentView) and holds a left and/or a right menu
// behind that content. A toggle slides the content aside by the menu's width to show the menu, or back to
// hide it; isClosed answers at once, while the slide is still running. Views of the menus and of the
// content are found with findViewById.
package com.navdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {

	private static final int SLIDE_DURATION = 250;

	private static final int CLOSED = 0;
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	// The menus, shown only while a side is open, and the activity's content above them.
	private final FrameLayout behind;
	private final FrameLayout above;

	private View leftView;
	private View rightView;
	private int openSide = CLOSED;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		ViewGroup.LayoutParams contentParams = content.getLayoutParams();
		decor.removeView(content);

		behind = new FrameLayout(activity);
		behind.setVisibility(INVISIBLE);
		above = new FrameLayout(activity);
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, contentParams);

		above.animate().setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (openSide == CLOSED)
					behind.setVisibility(INVISIBLE);
			}
		});
	}

	public View setLeftBehindContentView(int layout) {
		leftView = addMenu(layout, Gravity.LEFT);
		return leftView;
	}

	public View setRightBehindContentView(int layout) {
		rightView = addMenu(layout, Gravity.RIGHT);
		return rightView;
	}

	public void toggleLeftDrawer() {
		if (openSide == LEFT)
			close();
		else
			open(LEFT);
	}

	public void toggleRightDrawer() {
		if (openSide == RIGHT)
			close();
		else
			open(RIGHT);
	}

	public void closeRightSide() {
		if (openSide == RIGHT)
			close();
	}

	public boolean isClosed() {
		return openSide == CLOSED;
	}

	private View addMenu(int layout, int gravity) {
		View menu = LayoutInflater.from(getContext()).inflate(layout, behind, false);
		LayoutParams params = (LayoutParams) menu.getLayoutParams();
		params.gravity = gravity | Gravity.TOP;
		behind.addView(menu, params);
		return menu;
	}

	private void open(int side) {
		View menu = side == LEFT ? leftView : rightView;
		if (menu == null)
			return;
		if (leftView != null)
			leftView.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
		if (rightView != null)
			rightView.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
		behind.setVisibility(VISIBLE);
		openSide = side;
		int width = menuWidth(menu);
		above.animate().translationX(side == LEFT ? width : -width).setDuration(SLIDE_DURATION).start();
	}

	private void close() {
		openSide = CLOSED;
		above.animate().translationX(0).setDuration(SLIDE_DURATION).start();
	}

	// The menu's laid-out width, or before its first layout the width it would get in the drawer.
	private int menuWidth(View menu) {
		int width = menu.getWidth();
		if (width == 0) {
			int available = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY), 0,
					menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = menu.getMeasuredWidth();
		}
		return width;
	}
}
