package com.lanravik.imhere.home;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanravik.imhere.R;

/**
 * 主页的一屏，插件图标按单元格排列
 * 
 * Cell count, cell size, gaps and paddings come from the styleable CellLayout attributes. In
 * portrait the short axis runs across (columns) and the long axis down (rows); landscape swaps
 * them. A cell size of 0 shares the room left by the paddings and gaps among the cells. Each child
 * is a tile whose tag is its CellInfo; a touch down sets this layout's tag to the CellInfo under
 * the finger (cell null on an empty cell), which a long click reads.
 */
public class CellLayout extends ViewGroup {

	private boolean mPortrait;

	private int mCellWidth;
	private int mCellHeight;
	private int mLongAxisStartPadding;
	private int mLongAxisEndPadding;
	private int mShortAxisStartPadding;
	private int mShortAxisEndPadding;
	private int mShortAxisCells;
	private int mLongAxisCells;
	private int mColGap;
	private int mRowGap;

	// 测量后实际的单元格大小
	private int mCurCellWidth;
	private int mCurCellHeight;

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CellLayout, defStyle, 0);
		mCellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 0);
		mCellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 0);
		mLongAxisStartPadding = a.getDimensionPixelSize(
				R.styleable.CellLayout_longAxisStartPadding, 0);
		mLongAxisEndPadding = a.getDimensionPixelSize(
				R.styleable.CellLayout_longAxisEndPadding, 0);
		mShortAxisStartPadding = a.getDimensionPixelSize(
				R.styleable.CellLayout_shortAxisStartPadding, 0);
		mShortAxisEndPadding = a.getDimensionPixelSize(
				R.styleable.CellLayout_shortAxisEndPadding, 0);
		// 默认每屏2列5行，与数据表PluginInfo里内置插件的位置一致
		mShortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 2);
		mLongAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 5);
		mColGap = a.getDimensionPixelSize(R.styleable.CellLayout_cellColGap, 0);
		mRowGap = a.getDimensionPixelSize(R.styleable.CellLayout_cellRowGap, 0);
		a.recycle();
		mPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public int getColCount() {
		return mPortrait ? mShortAxisCells : mLongAxisCells;
	}

	public int getRowCount() {
		return mPortrait ? mLongAxisCells : mShortAxisCells;
	}

	/**
	 * The CellInfo of the tile whose top left cell is (cellX, cellY), or null. A tile that spans
	 * several cells is found at its first cell only.
	 */
	public CellInfo getChildViewInfo(int cellX, int cellY) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.cellX == cellX && lp.cellY == cellY
					&& child.getTag() instanceof CellInfo) {
				return (CellInfo) child.getTag();
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			CellInfo info = null;
			for (int i = getChildCount() - 1; i >= 0 && info == null; i--) {
				View child = getChildAt(i);
				if (child.getVisibility() == VISIBLE && x >= child.getLeft()
						&& x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom() && child.getTag() instanceof CellInfo) {
					info = (CellInfo) child.getTag();
				}
			}
			if (info == null) {
				// 空的单元格
				info = new CellInfo();
				int[] cell = new int[2];
				pointToCell(x, y, cell);
				info.cellX = cell[0];
				info.cellY = cell[1];
				if (getParent() instanceof ViewGroup) {
					info.screen = ((ViewGroup) getParent()).indexOfChild(this);
				}
			}
			setTag(info);
		}
		return false;
	}

	private int getLeftPadding() {
		return mPortrait ? mShortAxisStartPadding : mLongAxisStartPadding;
	}

	private int getTopPadding() {
		return mPortrait ? mLongAxisStartPadding : mShortAxisStartPadding;
	}

	/**
	 * The cell that holds the point (x, y) of this layout, kept inside the grid.
	 */
	void pointToCell(int x, int y, int[] cell) {
		cell[0] = (x - getLeftPadding()) / Math.max(1, mCurCellWidth + mColGap);
		cell[1] = (y - getTopPadding()) / Math.max(1, mCurCellHeight + mRowGap);
		cell[0] = Math.max(0, Math.min(cell[0], getColCount() - 1));
		cell[1] = Math.max(0, Math.min(cell[1], getRowCount() - 1));
	}

	/**
	 * Marks the cells the tiles cover, leaving out ignoreView.
	 */
	private boolean[][] findOccupiedCells(View ignoreView) {
		boolean[][] occupied = new boolean[getColCount()][getRowCount()];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == ignoreView) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			for (int x = lp.cellX; x < lp.cellX + lp.cellHSpan; x++) {
				for (int y = lp.cellY; y < lp.cellY + lp.cellVSpan; y++) {
					if (x >= 0 && x < occupied.length && y >= 0
							&& y < occupied[x].length) {
						occupied[x][y] = true;
					}
				}
			}
		}
		return occupied;
	}

	private boolean isVacant(boolean[][] occupied, int cellX, int cellY,
			int spanX, int spanY) {
		for (int x = cellX; x < cellX + spanX; x++) {
			for (int y = cellY; y < cellY + spanY; y++) {
				if (occupied[x][y]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 按行从左上角找第一处放得下spanX x spanY的空位，找到时cell为其左上角
	 */
	boolean findVacantCell(int[] cell, int spanX, int spanY) {
		boolean[][] occupied = findOccupiedCells(null);
		for (int y = 0; y + spanY <= getRowCount(); y++) {
			for (int x = 0; x + spanX <= getColCount(); x++) {
				if (isVacant(occupied, x, y, spanX, spanY)) {
					cell[0] = x;
					cell[1] = y;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The free spanX x spanY area whose top left corner lies nearest the point (pixelX, pixelY)
	 * of this layout, ignoring the cells of ignoreView; null when there is none.
	 */
	int[] findNearestVacantArea(int pixelX, int pixelY, int spanX, int spanY,
			View ignoreView) {
		boolean[][] occupied = findOccupiedCells(ignoreView);
		int[] best = null;
		long bestDistance = Long.MAX_VALUE;
		for (int y = 0; y + spanY <= getRowCount(); y++) {
			for (int x = 0; x + spanX <= getColCount(); x++) {
				if (!isVacant(occupied, x, y, spanX, spanY)) {
					continue;
				}
				long dx = getLeftPadding() + x * (mCurCellWidth + mColGap) - pixelX;
				long dy = getTopPadding() + y * (mCurCellHeight + mRowGap) - pixelY;
				long distance = dx * dx + dy * dy;
				if (distance < bestDistance) {
					bestDistance = distance;
					best = new int[] { x, y };
				}
			}
		}
		return best;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int cols = Math.max(1, getColCount());
		int rows = Math.max(1, getRowCount());
		int paddingX = mPortrait ? mShortAxisStartPadding + mShortAxisEndPadding
				: mLongAxisStartPadding + mLongAxisEndPadding;
		int paddingY = mPortrait ? mLongAxisStartPadding + mLongAxisEndPadding
				: mShortAxisStartPadding + mShortAxisEndPadding;

		mCurCellWidth = mCellWidth;
		if (mCurCellWidth <= 0) {
			mCurCellWidth = Math.max(0, (widthSize - paddingX - (cols - 1) * mColGap) / cols);
		}
		mCurCellHeight = mCellHeight;
		if (mCurCellHeight <= 0) {
			mCurCellHeight = Math.max(0, (heightSize - paddingY - (rows - 1) * mRowGap) / rows);
		}

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			lp.setup(mCurCellWidth, mCurCellHeight, mColGap, mRowGap,
					getLeftPadding(), getTopPadding());
			child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}

		int width = paddingX + cols * mCurCellWidth + (cols - 1) * mColGap;
		int height = paddingY + rows * mCurCellHeight + (rows - 1) * mRowGap;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(0, 0, 1, 1);
	}

	/**
	 * The cell, the spans and, once measured, the pixel place of a tile.
	 */
	static class LayoutParams extends ViewGroup.LayoutParams {
		int cellX;
		int cellY;
		int cellHSpan;
		int cellVSpan;
		int x;
		int y;

		LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
			super(MATCH_PARENT, MATCH_PARENT);
			this.cellX = cellX;
			this.cellY = cellY;
			this.cellHSpan = cellHSpan;
			this.cellVSpan = cellVSpan;
		}

		void setup(int cellWidth, int cellHeight, int colGap, int rowGap,
				int leftPadding, int topPadding) {
			width = cellHSpan * cellWidth + (cellHSpan - 1) * colGap;
			height = cellVSpan * cellHeight + (cellVSpan - 1) * rowGap;
			x = leftPadding + cellX * (cellWidth + colGap);
			y = topPadding + cellY * (cellHeight + rowGap);
		}
	}

	/**
	 * 主页上一个插件图标的位置和插件信息，也是图标视图的tag
	 */
	public static class CellInfo {
		public View cell;					// 图标视图，空的单元格为null
		public int cellX;					// 所在列
		public int cellY;					// 所在行
		public int spanX = 1;				// 占的列数
		public int spanY = 1;				// 占的行数
		public int screen;					// 所在屏
		public int id;						// 插件id
		public int sortId;					// 插件的appSetId，排序和启停时发给服务器
		public String name;					// 插件名称
		public String mainIcon;				// 主页面图标
		public String smallIcon;			// 小图标
		public String bigIcon;				// 大图标
		public String detailString;			// 插件详情
		public String downloadUrl;			// 下载地址
		public String packageName;			// 包名
		public String packageNameMainAct;	// 主页面
		public String versionNo;			// 版本号
	}
}
