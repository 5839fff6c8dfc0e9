package com.lormemex.apps;

public final class R {
    public static final class Styleable {
        public static final int[] CircleImageView = {
            2130772019, 2130772020, 2130772021
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int CircleImageView_border_width = 0;
        public static final int[] CircleIndicator = {
            2130771994, 2130771995, 2130771996, 2130771997, 2130771998
        };
        public static final int CircleIndicator_count = 0;
        public static final int CircleIndicator_point_normal_color = 4;
        public static final int CircleIndicator_point_radius = 2;
        public static final int CircleIndicator_point_selected_color = 3;
        public static final int CircleIndicator_space = 1;
        public static final int[] DropDownList = {
            2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016
        };
        public static final int DropDownList_dropDownHeight = 5;
        public static final int DropDownList_dropDownWidth = 4;
        public static final int DropDownList_listId = 3;
        public static final int DropDownList_listLayout = 2;
        public static final int DropDownList_textId = 1;
        public static final int DropDownList_textLayout = 0;
        public static final int[] HorizonListView = {
            16842976, 16843049, 16843685, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993
        };
        public static final int HorizonListView_android_divider = 1;
        public static final int HorizonListView_android_fadingEdgeLength = 0;
        public static final int HorizonListView_android_requiresFadingEdge = 2;
        public static final int HorizonListView_dividerWidth = 9;
        public static final int HorizonListView_pageItemNumber = 5;
        public static final int HorizonListView_pageItemOffset = 4;
        public static final int HorizonListView_pageMode = 3;
        public static final int HorizonListView_pageSwitchRate = 6;
        public static final int HorizonListView_scrollDuration = 8;
        public static final int HorizonListView_viewCacheLimit = 7;
        public static final int[] ImageIndicator = {
            2130771994, 2130771995, 2130771999, 2130772000
        };
        public static final int ImageIndicator_count = 0;
        public static final int ImageIndicator_image_normal = 3;
        public static final int ImageIndicator_image_selected = 2;
        public static final int ImageIndicator_space = 1;
        public static final int[] MaskedEditText = {
            2130772017, 2130772018
        };
        public static final int MaskedEditText_mask = 0;
        public static final int MaskedEditText_mask_char = 1;
        public static final int[] PullToRefresh = {
            2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 
            2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RevealLayout = {
            2130772022
        };
        public static final int RevealLayout_color = 0;
        public static final int[] SlidingLayer = {
            2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010
        };
        public static final int SlidingLayer_closeOnTapEnabled = 3;
        public static final int SlidingLayer_contentView = 0;
        public static final int SlidingLayer_edgeDrawable = 2;
        public static final int SlidingLayer_edgeWidth = 1;
        public static final int SlidingLayer_maskDim = 8;
        public static final int SlidingLayer_maskMode = 7;
        public static final int SlidingLayer_offsetWidth = 5;
        public static final int SlidingLayer_openOnTapEnabled = 4;
        public static final int SlidingLayer_stickMode = 6;
        public static final int SlidingLayer_viewAlpha = 9;
    }
}
