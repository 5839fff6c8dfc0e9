/*
 * Holds attribute tables for six custom views: each int array lists the attribute resource ids a
 * view reads, and each companion int gives one attribute's position within that array. An index
 * field and its array must change together, since reordering the array silently points fields at
 * other attributes.
 */
package unnamed;

public final class ResourceIds {

    public static final class Styleable {

        /**
         * Indexes 0 to 4 each name one entry: count is the first, point_normal_color the fifth.
         */
        public static final int[] CircleIndicator = {2130771994, 2130771995, 2130771996, 2130771997, 2130771998};
        public static int CircleIndicator_count = 0;
        public static int CircleIndicator_point_normal_color = 4;
        public static int CircleIndicator_point_radius = 2;
        public static int CircleIndicator_point_selected_color = 3;
        public static int CircleIndicator_space = 1;
        /**
         * textLayout through dropDownHeight take indexes 0 to 5 in that order.
         */
        public static final int[] DropDownList = {2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016};
        public static int DropDownList_dropDownHeight = 5;
        public static int DropDownList_dropDownWidth = 4;
        public static int DropDownList_listId = 3;
        public static int DropDownList_listLayout = 2;
        public static int DropDownList_textId = 1;
        public static int DropDownList_textLayout = 0;
        /**
         * The first three entries are read through the android_ fields at indexes 0 to 2; the
         * seven custom attributes take 3 to 9.
         */
        public static final int[] HorizonListView = {16842976, 16843049, 16843685, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
        public static int HorizonListView_android_divider = 1;
        public static int HorizonListView_android_fadingEdgeLength = 0;
        public static int HorizonListView_android_requiresFadingEdge = 2;
        public static int HorizonListView_dividerWidth = 9;
        public static int HorizonListView_pageItemNumber = 5;
        public static int HorizonListView_pageItemOffset = 4;
        public static int HorizonListView_pageMode = 3;
        public static int HorizonListView_pageSwitchRate = 6;
        public static int HorizonListView_scrollDuration = 8;
        public static int HorizonListView_viewCacheLimit = 7;
        /**
         * The first two ids repeat those of CircleIndicator, so count and space sit at indexes 0
         * and 1 in both tables.
         */
        public static final int[] ImageIndicator = {2130771994, 2130771995, 2130771999, 2130772000};
        public static int ImageIndicator_count = 0;
        public static int ImageIndicator_image_normal = 3;
        public static int ImageIndicator_image_selected = 2;
        public static int ImageIndicator_space = 1;
        public static final int[] MaskedEditText = {2130772017, 2130772018};
        public static int MaskedEditText_mask = 0;
        public static int MaskedEditText_mask_char = 1;
        /**
         * Ten entries, each of the indexes 0 to 9 used once below.
         */
        public static final int[] SlidingLayer = {2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010};
        public static int SlidingLayer_closeOnTapEnabled = 3;
        public static int SlidingLayer_contentView = 0;
        public static int SlidingLayer_edgeDrawable = 2;
        public static int SlidingLayer_edgeWidth = 1;
        public static int SlidingLayer_maskDim = 8;
        public static int SlidingLayer_maskMode = 7;
        public static int SlidingLayer_offsetWidth = 5;
        public static int SlidingLayer_openOnTapEnabled = 4;
        public static int SlidingLayer_stickMode = 6;
        public static int SlidingLayer_viewAlpha = 9;
    }
}
