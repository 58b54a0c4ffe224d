package com.draratro.snei.vu.vuplugin.coreservice;

parcelable VUProductThinInfo;
