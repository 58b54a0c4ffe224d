package com.draratro.snei.vu.vuplugin.device;

parcelable Storage;
