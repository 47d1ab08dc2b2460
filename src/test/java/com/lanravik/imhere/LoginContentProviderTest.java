/*
 * Checks the seed rows of the login database, both through LoginContentProvider and through
 * ImHereDataBaseHelper directly. The first test reads and updates the LoginInfo row by content
 * URI, then reads the table with SQL to see that the update landed. The second test lowers the
 * stored schema version and reopens the database so the helper runs onUpgrade, then counts the
 * rows again.
 */
package com.lanravik.imhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class LoginContentProviderTest {

	/**
	 * No path follows the authority, so query and update act on the LoginInfo row itself.
	 */
	static final Uri URI = Uri.parse("content://com.lanravik.imhere.LoginContentProvider");

	/** A new install seeds the placeholder login row and the built-in plugins; plugins read and update LoginInfo. */
	@Test
	public void seedRowsReadAndUpdatedThroughTheResolver() {
		// Until this registers the provider under its authority, the resolver has nothing to route
		// the URI to.
		Robolectric.setupContentProvider(LoginContentProvider.class, "com.lanravik.imhere.LoginContentProvider");
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(URI, null, null, null, null);
		// A fresh database holds exactly one row, whose userId is "0".
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("0", c.getString(c.getColumnIndex(LoginContentProvider.USER_ID)));
		c.close();

		ContentValues values = new ContentValues();
		values.put(LoginContentProvider.USER_ID, "10001");
		values.put(LoginContentProvider.ISLOGIN, 1);
		// A null selection matches every row, so a count of 1 also confirms there is only one row.
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(URI, values, null, null));

		// A second helper on the same DB_NAME reads the table without going through the provider.
		ImHereDataBaseHelper helper = new ImHereDataBaseHelper(RuntimeEnvironment.getApplication(), ImHereDataBaseHelper.DB_NAME, null);
		c = helper.getReadableDatabase().rawQuery("SELECT userId, islogin FROM LoginInfo", null);
		c.moveToFirst();
		assertEquals("10001", c.getString(0));
		assertEquals(1, c.getInt(1));
		c.close();
		// The seeded plugins belong to userId '0', the same ID as the placeholder login row.
		c = helper.getReadableDatabase().rawQuery("SELECT count(*) FROM PluginInfo WHERE userId = '0'", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
	}

	/** An app update runs onUpgrade on the kept tables; it adds no second login row or plugin set. */
	@Test
	public void upgradeKeepsOneLoginRowAndOnePluginSet() {
		ImHereDataBaseHelper helper = new ImHereDataBaseHelper(RuntimeEnvironment.getApplication(), ImHereDataBaseHelper.DB_NAME, null);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The plugin count before the upgrade, compared with the count after it.
		long plugins = DatabaseUtils.queryNumEntries(db, "PluginInfo");
		// With the stored version one below ImHereDataBaseHelper.version, the next open calls
		// onUpgrade from version - 1 to version.
		db.setVersion(ImHereDataBaseHelper.version - 1);
		helper.close();
		db = new ImHereDataBaseHelper(RuntimeEnvironment.getApplication(), ImHereDataBaseHelper.DB_NAME, null).getWritableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "LoginInfo"));
		assertEquals(plugins, DatabaseUtils.queryNumEntries(db, "PluginInfo"));
	}
}
