/*
 * Draws a half-transparent snapshot of the dragged view above its children and sends the drag's
 * touch events to DropTargets. startDrag takes the snapshot and works out where the finger holds
 * the view, using the point that onInterceptTouchEvent stored at the last ACTION_DOWN. While
 * mDragging is set, every event reaches onTouchEvent. A move updates the targets and the edge
 * scrolling, a release drops, and a cancel reports failure to the source; release and cancel both
 * go through endDrag, which resets all drag state and tells the DragListener.
 */
package com.lanravik.imhere.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 拖动层：盖在主页上，拖动时接管触摸事件
 * 
 * While a drag runs the dragged view's image follows the finger; the DropTarget under the finger
 * hears enter / over / exit, and on release it gets the drop if it accepts it. Held at the left
 * or right edge, the finger turns the page through the DragScroller every SCROLL_DELAY ms.
 */
public class DragLayer extends FrameLayout implements DragController {
	// 停在边缘多久翻一页(毫秒)
	private static final int SCROLL_DELAY = 600;
	// 边缘区域宽度(dp)
	private static final int SCROLL_ZONE = 20;
	/**
	 * mScrollRunnable reads these values, so the value set by scrollInZone decides whether a page
	 * turn fires.
	 */
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_LEFT = 1;
	private static final int SCROLL_RIGHT = 2;

	private DragScroller mDragScroller;
	private DragListener mListener;

	private boolean mDragging = false;
	private float mLastMotionX;
	private float mLastMotionY;
	// 手指在被拖视图里的位置
	private float mTouchOffsetX;
	private float mTouchOffsetY;
	private DragSource mDragSource;
	private Object mDragInfo;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private DropTarget mLastDropTarget;
	/**
	 * This array and mRect are reused on every move and drop instead of being allocated each time.
	 */
	private final int[] mDropCoordinates = new int[2];
	private final Rect mRect = new Rect();

	private final int mScrollZone;
	private int mScrollDirection = SCROLL_NONE;
	private final Runnable mScrollRunnable = new Runnable() {
		public void run() {
			if (mDragScroller != null) {
				if (mScrollDirection == SCROLL_LEFT) {
					mDragScroller.scrollLeft();
				} else if (mScrollDirection == SCROLL_RIGHT) {
					mDragScroller.scrollRight();
				}
			}
			// The runnable posts itself again while the direction holds. A finger kept in the zone
			// for 1300 ms therefore turns two pages, at 600 and 1200 ms.
			if (mScrollDirection != SCROLL_NONE) {
				postDelayed(this, SCROLL_DELAY);
			}
		}
	};

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 20 dp zone is converted to pixels; at density 2.0 it is 40 px wide.
		mScrollZone = (int) (SCROLL_ZONE * context.getResources().getDisplayMetrics().density);
		// An alpha of 180 of 255 lets the page show through the drag image.
		mDragPaint.setAlpha(180);
	}

	public void setDragScoller(DragScroller scroller) {
		mDragScroller = scroller;
	}

	public void setDragListener(DragListener l) {
		mListener = l;
	}

	/**
	 * Starts dragging v from where the finger went down last.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		Rect r = mRect;
		v.getDrawingRect(r);
		// Moves the rect into this layer's coordinates, the same frame the motion events use.
		offsetDescendantRectToMyCoords(v, r);
		// For example, with the last down at (130, 260) and the view at (100, 200), the offset is
		// (30, 60). dispatchDraw draws at finger minus offset, so the same point of the image
		// stays under the finger.
		mTouchOffsetX = mLastMotionX - r.left;
		mTouchOffsetY = mLastMotionY - r.top;
		// A view with zero width or height gets no bitmap; the drag still runs, but nothing is
		// drawn.
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(mDragBitmap));
		}
		mDragSource = source;
		mDragInfo = dragInfo;
		mDragging = true;
		mLastDropTarget = null;
		if (mListener != null) {
			mListener.onDragStart(v, source, dragInfo, dragAction);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
		}
		if (mDragging) {
			// Later events come to onTouchEvent directly; this one would be lost otherwise.
			onTouchEvent(ev);
			// Returning true takes the rest of the gesture away from the children.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		final float x = ev.getX();
		final float y = ev.getY();
		mLastMotionX = x;
		mLastMotionY = y;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			int[] c = mDropCoordinates;
			DropTarget target = findDropTarget(this, (int) x, (int) y, c);
			// The same target as on the last move gets onDragOver; on a change, the old target
			// gets exit and the new one gets enter.
			if (target != null && target == mLastDropTarget) {
				target.onDragOver(mDragSource, c[0], c[1], (int) mTouchOffsetX,
						(int) mTouchOffsetY, mDragInfo);
			} else {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragSource, c[0], c[1],
							(int) mTouchOffsetX, (int) mTouchOffsetY, mDragInfo);
				}
				if (target != null) {
					target.onDragEnter(mDragSource, c[0], c[1], (int) mTouchOffsetX,
							(int) mTouchOffsetY, mDragInfo);
				}
			}
			mLastDropTarget = target;
			scrollInZone(x);
			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
			drop((int) x, (int) y);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// There is no target, so the source hears failure with null.
			mDragSource.onDropCompleted(null, false);
			endDrag();
			break;
		}
		return true;
	}

	private void scrollInZone(float x) {
		int direction = SCROLL_NONE;
		// For example, with a width of 720 and a 40 px zone, x < 40 scrolls left and x > 680
		// scrolls right.
		if (x < mScrollZone) {
			direction = SCROLL_LEFT;
		} else if (x > getWidth() - mScrollZone) {
			direction = SCROLL_RIGHT;
		}
		// The timer restarts only when the direction changes, so moving inside one zone does not
		// reset the 600 ms wait.
		if (direction != mScrollDirection) {
			removeCallbacks(mScrollRunnable);
			mScrollDirection = direction;
			if (direction != SCROLL_NONE) {
				postDelayed(mScrollRunnable, SCROLL_DELAY);
			}
		}
	}

	private void drop(int x, int y) {
		int[] c = mDropCoordinates;
		DropTarget target = findDropTarget(this, x, y, c);
		boolean success = false;
		if (target != null) {
			int xOffset = (int) mTouchOffsetX;
			int yOffset = (int) mTouchOffsetY;
			// Exit comes before acceptDrop, so the target's hover state ends whether or not it
			// takes the drop.
			target.onDragExit(mDragSource, c[0], c[1], xOffset, yOffset, mDragInfo);
			if (target.acceptDrop(mDragSource, c[0], c[1], xOffset, yOffset, mDragInfo)) {
				target.onDrop(mDragSource, c[0], c[1], xOffset, yOffset, mDragInfo);
				success = true;
			}
		}
		// The source is told the outcome even when no target was found, with null as the target.
		mDragSource.onDropCompleted((View) target, success);
	}

	private void endDrag() {
		mDragging = false;
		// Cancels any pending page turn, so none fires after the finger lifts.
		removeCallbacks(mScrollRunnable);
		mScrollDirection = SCROLL_NONE;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mDragSource = null;
		mDragInfo = null;
		mLastDropTarget = null;
		if (mListener != null) {
			mListener.onDragEnd();
		}
		invalidate();
	}

	/**
	 * The topmost visible DropTarget at (x, y) of container's content; coordinates gets the point
	 * relative to the target's top left.
	 */
	private DropTarget findDropTarget(ViewGroup container, int x, int y, int[] coordinates) {
		Rect r = mRect;
		// Walks the children from last to first, so the child drawn on top is checked first.
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			child.getHitRect(r);
			if (!r.contains(x, y)) {
				continue;
			}
			int childX = x - child.getLeft();
			int childY = y - child.getTop();
			// A DropTarget child ends the search before its own children are tried.
			if (child instanceof DropTarget) {
				coordinates[0] = childX;
				coordinates[1] = childY;
				return (DropTarget) child;
			}
			// Adding the child's scroll offset maps the point into the content of a scrolled
			// container, such as a paged one.
			if (child instanceof ViewGroup) {
				DropTarget target = findDropTarget((ViewGroup) child,
						childX + child.getScrollX(), childY + child.getScrollY(),
						coordinates);
				if (target != null) {
					return target;
				}
			}
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The image is drawn after the children, so it stays above them.
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mLastMotionX - mTouchOffsetX,
					mLastMotionY - mTouchOffsetY, mDragPaint);
		}
	}
}
