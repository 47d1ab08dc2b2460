package com.lanravik.imhere.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.PluginInfo;
import com.lanravik.imhere.home.CellLayout.CellInfo;
import com.lanravik.imhere.plugincenter.PluginCenterDBOper;

/**
 * Arranging the tiles of the home screen: MainActivity's pages, driven through its Workspace
 * and DragLayer with the finger, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

	MainActivity main;
	Workspace workspace;

	@Before
	public void setUp() throws Exception {
		HomeHost.reset();
		main = HomeHost.startMainAndLoad();
		workspace = HomeHost.workspace(main);
	}

	@After
	public void logOut() throws Exception {
		HomeHost.logOut();
	}

	CellLayout page(int screen) {
		return (CellLayout) workspace.getChildAt(screen);
	}

	PluginInfo stored(String userId, int id) {
		return PluginCenterDBOper.getInstance(main).queryByID(userId, id);
	}

	/** The centre of a cell of the page shown, in the drag layer. */
	float[] cellCentre(int cellX, int cellY) {
		float[] origin = HomeHost.centre(main, workspace);
		CellLayout page = page(0);
		return new float[] { origin[0] - workspace.getWidth() / 2f + (cellX + 0.5f) * page.getWidth() / page.getColCount(),
				origin[1] - workspace.getHeight() / 2f + (cellY + 0.5f) * page.getHeight() / page.getRowCount() };
	}

	/**
	 * A logged-in user drags a tile to another page and closes another one; the places and the
	 * status are saved in PluginInfo and the server gets the new order (820) and status (816).
	 */
	@Test
	public void dragToAnotherPageAndCloseATile() throws Exception {
		final String userId = String.valueOf(HomeHost.loginAndLoad(main, "13800001002").id);

		View first = HomeHost.tile(main, "4S店直通车");
		CellInfo info = (CellInfo) first.getTag();
		assertEquals("0,0,0", info.screen + "," + info.cellX + "," + info.cellY);
		HomeHost.longPress(main, first);
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(View.VISIBLE, HomeHost.tile(main, "保养预约").findViewById(R.id.home_cell_item_close).getVisibility());
		// held at the right edge the page turns; the drop lands on a free cell of page 1
		float[] p = cellCentre(1, 2);
		HomeHost.touch(main, MotionEvent.ACTION_MOVE, HomeHost.dragLayer(main).getWidth() - 2, p[1]);
		HomeHost.idleFor(700);
		HomeHost.touch(main, MotionEvent.ACTION_MOVE, p[0], p[1]);
		HomeHost.touch(main, MotionEvent.ACTION_UP, p[0], p[1]);
		assertSame(page(1), first.getParent());
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals("1,1,2", info.screen + "," + info.cellX + "," + info.cellY);
		PluginInfo saved = stored(userId, info.id);
		assertEquals("1,1,2", saved.pagesize + "," + saved.row + "," + saved.column);
		HomeHost.waitFor(() -> HomeHost.server.store.appOrder.get(userId) != null);
		assertEquals("2,3,4,5,6,7,8,9,10,11,12,13,14,15,1", HomeHost.server.store.appOrder.get(userId));
		HomeHost.idleFor(1000);
		assertEquals("2/2", ((TextView) main.findViewById(R.id.home_show_page)).getText().toString());

		// the close buttons show on every tile but the plugin center's
		assertEquals(View.GONE, HomeHost.tile(main, "插件中心").findViewById(R.id.home_cell_item_close).getVisibility());
		View closed = HomeHost.tile(main, "保养预约");
		final int appSetId = ((CellInfo) closed.getTag()).sortId;
		closed.findViewById(R.id.home_cell_item_close).performClick();
		assertNull(HomeHost.tile(main, "保养预约"));
		assertEquals(0, stored(userId, ((CellInfo) closed.getTag()).id).status);
		HomeHost.waitFor(() -> HomeHost.server.store.appStatus(userId, HomeHost.server.store.app(appSetId)) == 0);
	}

	/** The slot rules tiles are added by (2 x 5 cells a page). */
	@Test
	public void slotRules() {
		// the anonymous user's pages: page 0 full, page 1 holds five tiles
		CellInfo slot = new CellInfo();
		assertFalse(workspace.findSingleSlot(slot, page(0)));
		assertFalse(workspace.findDoubleSlot(slot, page(0)));
		assertTrue(workspace.findSingleSlot(slot, page(1)));
		assertEquals("1,2", slot.cellX + "," + slot.cellY);
		assertTrue(workspace.findDoubleSlot(slot, page(1)));
		assertEquals("1,2", slot.cellX + "," + slot.cellY);

		// the close button: the cell is free again, the plugin unused
		CellInfo closed = page(0).getChildViewInfo(1, 3);
		assertTrue(workspace.checkHasedApp(closed.id));
		workspace.deleteInScreen(0, 1, 3, 0);
		assertFalse(workspace.checkHasedApp(closed.id));
		assertEquals(0, stored("0", closed.id).status);
		assertTrue(workspace.findSingleSlot(slot, page(0)));
		assertEquals("1,3", slot.cellX + "," + slot.cellY);

		// a tall tile: the single tile below the free cell makes way
		assertFalse(workspace.findDoubleSlot(slot, page(0)));
		CellInfo moved = workspace.moveASingleCell(0, 1, 3);
		assertEquals("1,4", moved.cellX + "," + moved.cellY);
		assertFalse(workspace.checkHasedApp(moved.id));
		assertTrue(workspace.findDoubleSlot(slot, page(0)));
		assertEquals("1,3", slot.cellX + "," + slot.cellY);
	}
}
