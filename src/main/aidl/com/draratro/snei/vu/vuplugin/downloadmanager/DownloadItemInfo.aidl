package com.draratro.snei.vu.vuplugin.downloadmanager;

parcelable DownloadItemInfo;
