package com.lanravik.imhere.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.home.CellLayout.CellInfo;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;

/**
 * The home screen's pages built as MainActivity builds them (the built-in plugins of user "0" in
 * table PluginInfo, each at its saved place), driven through Workspace and DragLayer.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

	/** Stands in for MainActivity's callbacks, which the workspace calls by name. */
	public static class Home extends Activity {
		public static boolean isLogin = true;
		static List<String> calls = new ArrayList<String>();

		public void sortUserApp(String strUserId) {
			calls.add("sort " + strUserId);
		}

		public void updatStatusToService(String strUserId, int nAppSetID, String strStatus) {
			calls.add("status " + strUserId + " " + nAppSetID + " " + strStatus);
		}

		public static void setScreen(int screen) {
			calls.add("screen " + screen);
		}

		public void homeItemClickHandler(View tagView) {
			calls.add("click " + ((CellInfo) tagView.getTag()).name);
		}
	}

	Home home;
	DragLayer dragLayer;
	Workspace workspace;
	List<String> pages = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Field dbOper = PluginCenterDBOper.class.getDeclaredField("dbOper");
		dbOper.setAccessible(true);
		dbOper.set(null, null);
		Home.calls.clear();
		home = Robolectric.buildActivity(Home.class).setup().get();
		dragLayer = new DragLayer(home, null);
		workspace = new Workspace(home, null);
		dragLayer.addView(workspace);
		home.setContentView(dragLayer);
		dragLayer.setDragScoller(workspace);
		dragLayer.setDragListener(workspace);
		workspace.setHomeActivity(home);
		workspace.setDragger(dragLayer);
		workspace.setPageListener(new PageListener() {
			public void page(int page, int pageCount) {
				pages.add(page + "/" + pageCount);
			}
		});
		// MainActivity.onLongClick: the tile's page carries the pressed tile's CellInfo
		workspace.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (!(v instanceof CellLayout)) {
					v = (View) v.getParent();
				}
				CellInfo info = (CellInfo) v.getTag();
				if (info != null && info.cell != null) {
					workspace.startDrag(info);
				}
				return true;
			}
		});
		for (PluginInfo info : PluginCenterDBOper.getInstance(home).queryByStatus("0", 1)) {
			while (info.pagesize >= workspace.getChildCount()) {
				workspace.addView(new CellLayout(home, null));
			}
			TextView tile = new TextView(home);
			tile.setText(info.name);
			CellInfo cellInfo = new CellInfo();
			cellInfo.cell = tile;
			cellInfo.screen = info.pagesize;
			cellInfo.cellX = info.row;
			cellInfo.cellY = info.column;
			cellInfo.spanX = info.width;
			cellInfo.spanY = info.height;
			cellInfo.id = info.id;
			cellInfo.sortId = info.appsetId;
			cellInfo.name = info.name;
			workspace.addInScreen(cellInfo, true);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	CellLayout page(int screen) {
		return (CellLayout) workspace.getChildAt(screen);
	}

	PluginInfo stored(int id) {
		return PluginCenterDBOper.getInstance(home).queryByID("0", id);
	}

	/** The built-in plugins fill page 0 (2 x 5) and four cells of page 1. */
	@Test
	public void slotRules() {
		CellInfo slot = new CellInfo();
		assertFalse(workspace.findSingleSlot(slot, page(0)));
		assertFalse(workspace.findDoubleSlot(slot, page(0)));
		assertTrue(workspace.findSingleSlot(slot, page(1)));
		assertEquals("0,2", slot.cellX + "," + slot.cellY);

		// the close button: the cell is free again, the plugin unused, the server told
		CellInfo closed = page(0).getChildViewInfo(1, 3);
		assertTrue(workspace.checkHasedApp(closed.id));
		workspace.deleteInScreen(0, 1, 3, 0);
		assertFalse(workspace.checkHasedApp(closed.id));
		assertEquals(0, stored(closed.id).status);
		assertEquals("status 0 " + closed.sortId + " 0", Home.calls.get(0));
		assertTrue(workspace.findSingleSlot(slot, page(0)));
		assertEquals("1,3", slot.cellX + "," + slot.cellY);

		// a tall tile: the single tile below the free cell makes way
		assertFalse(workspace.findDoubleSlot(slot, page(0)));
		CellInfo moved = workspace.moveASingleCell(0, 1, 3);
		assertEquals("1,4", moved.cellX + "," + moved.cellY);
		assertFalse(workspace.checkHasedApp(moved.id));
		assertTrue(workspace.findDoubleSlot(slot, page(0)));
		assertEquals("1,3", slot.cellX + "," + slot.cellY);

		// switched off in the plugin center: only the tile goes, the server is not told again
		workspace.deleteInScreen(1, 0, 0, 1);
		assertEquals(1, Home.calls.size());
		assertTrue(workspace.findSingleSlot(slot, page(1)));
		assertEquals("0,0", slot.cellX + "," + slot.cellY);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		dragLayer.dispatchTouchEvent(ev);
		ev.recycle();
	}

	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The centre of a cell of the page shown, in the drag layer. */
	float[] cellCentre(int cellX, int cellY) {
		CellLayout page = page(0);
		return new float[] { (cellX + 0.5f) * page.getWidth() / page.getColCount(),
				(cellY + 0.5f) * page.getHeight() / page.getRowCount() };
	}

	void longPress(int cellX, int cellY) {
		float[] p = cellCentre(cellX, cellY);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		idle(1000);
	}

	/** Long press, move, release: the tile lands on the free cell, is saved and the order sent. */
	@Test
	public void dragMovesTileToAnotherCellAndPage() {
		float[] p = cellCentre(0, 0);
		touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		idle(10);
		CellInfo first = page(0).getChildViewInfo(0, 0);
		assertEquals("click " + first.name, Home.calls.get(0));

		workspace.deleteInScreen(0, 1, 4, 1);
		longPress(0, 0);
		assertEquals(View.INVISIBLE, first.cell.getVisibility());
		p = cellCentre(1, 4);
		touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertSame(first, page(0).getChildViewInfo(1, 4));
		assertEquals(View.VISIBLE, first.cell.getVisibility());
		assertEquals(1, stored(first.id).row);
		assertEquals(4, stored(first.id).column);
		assertEquals("sort 0", Home.calls.get(1));

		// held at the right edge the page turns; the drop lands on page 1's free cell
		CellInfo second = page(0).getChildViewInfo(0, 1);
		longPress(0, 1);
		touch(MotionEvent.ACTION_MOVE, dragLayer.getWidth() - 2, p[1]);
		idle(700);
		assertEquals("2/2", pages.get(0));
		assertEquals("screen 1", Home.calls.get(2));
		p = cellCentre(1, 2);
		touch(MotionEvent.ACTION_MOVE, p[0], p[1]);
		touch(MotionEvent.ACTION_UP, p[0], p[1]);
		assertSame(page(1), second.cell.getParent());
		assertEquals("1,1,2", second.screen + "," + second.cellX + "," + second.cellY);
		assertEquals(1, stored(second.id).pagesize);
		assertNotNull(page(0).getChildViewInfo(1, 4));
		assertEquals(null, page(0).getChildViewInfo(0, 1));
	}
}
