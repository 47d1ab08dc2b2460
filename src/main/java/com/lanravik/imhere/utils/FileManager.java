package com.lanravik.imhere.utils;

import com.lanravik.imhere.friends.FriendManager;
import com.lanravik.imhere.home.FileUtils;

import java.io.File;

/**
 * Folders under the app folder on external storage (home.FileUtils.getExternRootPath), each with a
 * trailing slash; null when one cannot be created.
 */
public class FileManager {
	private static FileManager m_instance;

	private FileManager() {
	}

	public static FileManager getInstance() {
		if (m_instance == null)
			m_instance = new FileManager();
		return m_instance;
	}

	public String getExternCachePath() {
		return FriendManager.getInstance().getExternCachePath();
	}

	public String getExternImagePath() {
		return getExternPath("image/");
	}

	public String getExternRecordPath() {
		return getExternPath("record/");
	}

	private String getExternPath(String folder) {
		String root = FileUtils.getInstance().getExternRootPath();
		if (root == null)
			return null;
		String path = root + folder;
		File file = new File(path);
		if (file.exists() || file.mkdirs())
			return path;
		return null;
	}
}
