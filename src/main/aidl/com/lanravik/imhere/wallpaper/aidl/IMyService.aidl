package com.lanravik.imhere.wallpaper.aidl;

import com.lanravik.imhere.wallpaper.aidl.WallpaperInfo;

interface IMyService {
	void getRecomWallPaperACK(int pageIndex, int pageSize);
	void saveWallpaper(String name, String url, int isMulti);
	void sendWallpaperMsg(in WallpaperInfo info, int platform);
	void uploadImage(String paths_folderName);
	void getMyWallPaperACK(int pageIndex, int pageSize);
	void deleteWallpaper(String ids);
}
