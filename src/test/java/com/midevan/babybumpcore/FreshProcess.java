package com.midevan.babybumpcore;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.FileProvider;

import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.activity.my_friends.MyFriendsActivity;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs all tests in one process, where a phone starts each run in a new one. Before each
 * test's application starts, this empties the statics that would keep an earlier test's data: the
 * open databases, the FileProvider's roots (every test has its own storage directories) and the
 * friends list My Friends keeps (each test's server numbers its users from 1 again).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		DBManager.closeDB(null);
		MyFriendsActivity.setFriendship(null);
		try {
			((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
			Field names = field(BabyNameUtils.class, "db");
			if (names.get(null) != null) {
				((SQLiteDatabase) names.get(null)).close();
				names.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> aClass, String aName) throws NoSuchFieldException {
		Field field = aClass.getDeclaredField(aName);
		field.setAccessible(true);
		return field;
	}
}
