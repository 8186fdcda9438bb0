/*
 * A vertical pager that sizes every child to the layout and stacks the children one height apart;
 * it moves between them by scrolling itself rather than moving the children. onInterceptTouchEvent
 * claims a gesture once the finger passes the touch slop, or at once while a settle animation is
 * running. onTouchEvent follows the finger and, on release, picks a page by fling speed or by the
 * nearest half page. snapToPage starts the Scroller, and computeScroll drives each frame. The
 * optional bg view is shown while the scroll is beyond the first or last page and hidden once
 * scrolling settles.
 */
package com.mivevel.huoshan.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 竖向翻页容器：每个子View占满一页，拖动或快速滑动后停在上一页/下一页，
 * 页码变化时回调 PageListener.onPageChanged(page)。
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Release speed in pixels per second above which the gesture moves exactly one page, whatever
	 * the position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastY;
	private float downY;
	private boolean dragging;
	/**
	 * Changed only in snapToPage, so it names the page being settled to, even while the animation
	 * runs.
	 */
	private int currentPage = 0;
	private PageListener pageListener;
	/** 页面后面的背景View，拖出第一页/最后一页时露出 */
	private TextView bg;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBg(TextView bg) {
		this.bg = bg;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// Reapplies the page offset after every layout, so a size change keeps the current page
		// aligned; for example, page 2 with height 800 scrolls to 1600.
		scrollTo(0, currentPage * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A touch during a running settle is claimed at once, so the user can catch a page
			// mid-animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created per gesture and recycled on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up gives lastY > y, which scrolls down toward later pages. There
			// is no clamp here, so the content can be dragged past either edge, and showBg reveals
			// the background when it is.
			scrollBy(0, (int) (lastY - y));
			lastY = y;
			showBg();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			int page;
			// A positive velocity is the finger moving down, which goes to the previous page;
			// snapToPage clamps the result.
			if (velocity > SNAP_VELOCITY) {
				page = currentPage - 1;
			} else if (velocity < -SNAP_VELOCITY) {
				page = currentPage + 1;
			} else {
				// Nearest page by half-height rounding: with height 800 and scrollY 1250, (1250 +
				// 400) / 800 = 2. The max() keeps a zero height from dividing by zero.
				page = (getScrollY() + getHeight() / 2) / Math.max(getHeight(), 1);
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/** 滑到指定页（超出范围时停在第一页/最后一页） */
	private void snapToPage(int page) {
		// Clamps into range: for example, -1 becomes 0. With no children, min gives -1 and max
		// still returns 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dy = page * getHeight() - getScrollY();
		// Duration in ms equals the distance in pixels, capped at 500, so a 300 px snap takes 300
		// ms.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 500));
		invalidate();
		// The listener fires only when the page actually changes; snapping back to the same page
		// just animates.
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onPageChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (!dragging && bg != null) {
			bg.setVisibility(View.INVISIBLE);
		}
	}

	private void showBg() {
		if (bg != null) {
			// Outside means above the first page (scrollY < 0) or below the top of the last page.
			boolean outside = getScrollY() < 0 || getScrollY() > (getChildCount() - 1) * getHeight();
			bg.setVisibility(outside ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public interface PageListener {
		void onPageChanged(int page);
	}
}
