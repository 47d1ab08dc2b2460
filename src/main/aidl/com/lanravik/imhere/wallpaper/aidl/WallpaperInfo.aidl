package com.lanravik.imhere.wallpaper.aidl;

parcelable WallpaperInfo;
