/*
 * Starts ReplacementServer, watches the main looper for the three home replies, and launches
 * MainActivity with ImHereService bound by hand. It then waits for the home layout and its
 * pictures, and prints the screen. Either wait may time out without stopping the run; print still
 * runs and notes any replies that did not arrive.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravik.imhere.ImHereService;
import com.lanravik.imhere.R;
import com.lanravik.imhere.entity.AdListACK;
import com.lanravik.imhere.entity.ReqNewVersionACK;
import com.lanravik.imhere.home.CellLayout;
import com.lanravik.imhere.home.HomeNetManager;
import com.lanravik.imhere.home.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The start (README): the replacement server, then the app as the launcher starts it -
 * home.MainActivity under Robolectric, with ImHereService started and bound as Android does -
 * and prints what the first screen shows. main() runs it; the JVM flags come from the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		ReplacementServer.start();
		// the replies the first screen waits for: home list, default adverts, update check
		final Set<Integer> arrived = new HashSet<Integer>();
		Handler watch = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				arrived.add(msg.what);
			}
		};
		HomeNetManager.getInstance().addHandleMsg(HomeNetManager.MSG_FINDHOMEPAGELIST_SUCC, watch);
		HomeNetManager.getInstance().addHandleMsg(HomeNetManager.MSG_FIND_DEFAULT_ADVERTLIST_SUCC, watch);
		HomeNetManager.getInstance().addHandleMsg(HomeNetManager.MSG_CHECKUPDATEVERSION_SUCC, watch);
		final MainActivity main = launch().get();
		idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return arrived.size() == 3 && main.findViewById(R.id.rl_home_view_layout).isShown();
			}
		}, 30000);
		// icons and advert pictures load on their own threads
		idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return missingPictures(main.findViewById(R.id.rl_home_view_layout)) == 0;
			}
		}, 10000);
		print(main, arrived);
	}

	/**
	 * Starts MainActivity as the launcher does, and ImHereService as Android does when the
	 * activity starts and binds it: created and started after the activity's onCreate, its binder
	 * handed to the activity's connection.
	 */
	public static ActivityController<MainActivity> launch()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Application app = RuntimeEnvironment.getApplication();
		// The service Intent sent during the activity's onCreate is read back here and reused both
		// to start the service and to bind it.
		Intent started = shadowOf(app).getNextStartedService();
		ServiceController<ImHereService> service = Robolectric.buildService(ImHereService.class, started).create()
				.startCommand(0, 1);
		IBinder binder = service.get().onBind(started);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImHereService.class), binder);
		controller.start().resume().visible();
		return controller;
	}

	/** Runs the main looper (its clock too) until done or timeout real milliseconds. */
	public static boolean idleUntil(BooleanSupplier done, long timeout) throws InterruptedException
	{
		long end = System.nanoTime() + timeout * 1000000L;
		while (!done.getAsBoolean())
		{
			if (System.nanoTime() > end)
			{
				return false;
			}
			// idleFor moves the paused main looper's clock forward 100 ms so delayed messages run,
			// and the sleep gives the app's own threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	private static int missingPictures(View view)
	{
		if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null)
		{
			return 1;
		}
		int missing = 0;
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				missing += missingPictures(((ViewGroup) view).getChildAt(i));
			}
		}
		return missing;
	}

	private static void print(MainActivity main, Set<Integer> arrived)
	{
		StringBuilder out = new StringBuilder("\n==== 首页 (home.MainActivity) ====\n");
		out.append(MainActivity.isLogin ? "已登录: " : "未登录: ")
				.append(text(main, R.id.home_shortcut_nick)).append(" / ").append(text(main, R.id.home_shortcut_userid)).append('\n');
		ViewGroup workspace = (ViewGroup) main.findViewById(R.id.workspace);
		for (int page = 0; page < workspace.getChildCount(); page++)
		{
			CellLayout cells = (CellLayout) workspace.getChildAt(page);
			out.append("第").append(page + 1).append("页:\n");
			List<View> tiles = new ArrayList<View>();
			for (int i = 0; i < cells.getChildCount(); i++)
			{
				tiles.add(cells.getChildAt(i));
			}
			tiles.sort(Comparator.comparingInt((View tile) -> ((CellLayout.CellInfo) tile.getTag()).cellY)
					.thenComparingInt(tile -> ((CellLayout.CellInfo) tile.getTag()).cellX));
			for (View tile : tiles)
			{
				CellLayout.CellInfo cell = (CellLayout.CellInfo) tile.getTag();
				out.append("  (").append(cell.cellX).append(',').append(cell.cellY).append(") ")
						.append(((TextView) tile.findViewById(R.id.home_cell_item_txt)).getText())
						.append(((ImageView) tile.findViewById(R.id.home_cell_item_icon)).getDrawable() != null ? "  [图标]" : "  [无图标]")
						.append(tile.findViewById(R.id.home_cell_item_new).getVisibility() == View.VISIBLE ? "  [新]" : "")
						.append('\n');
			}
		}
		out.append("页码: ").append(text(main, R.id.home_show_page)).append('\n');
		ViewGroup adverts = (ViewGroup) main.findViewById(R.id.home_adview);
		out.append("广告:");
		for (int i = 0; i < adverts.getChildCount(); i++)
		{
			Object tag = adverts.getChildAt(i).getTag();
			out.append(i == 0 ? " " : " | ").append(tag instanceof AdListACK.AdListItem ? ((AdListACK.AdListItem) tag).title : "(内置图片)");
		}
		out.append('\n');
		out.append("新版本: ").append(main.findViewById(R.id.home_btn_set1).isShown()
				? "有 (" + ReqNewVersionACK.getInstance().strNewVersionUrl + ")" : "无").append('\n');
		Intent next = shadowOf(main).peekNextStartedActivity();
		if (next != null && next.getComponent() != null)
		{
			out.append("接着打开: ").append(next.getComponent().getShortClassName()).append('\n');
		}
		if (arrived.size() < 3)
		{
			out.append("(服务器的回复未全部到达: ").append(arrived).append(")\n");
		}
		System.out.println(out);
	}

	private static CharSequence text(MainActivity main, int id)
	{
		return ((TextView) main.findViewById(id)).getText();
	}
}
