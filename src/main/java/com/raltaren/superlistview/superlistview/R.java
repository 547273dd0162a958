package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class id {
        public static final int insideInset = 0x7f0f0085;
        public static final int insideOverlay = 0x7f0f0086;
        public static final int more_progress = 0x7f0f01d1;
        public static final int ptr_layout = 0x7f0f01d2;
        public static final int outsideInset = 0x7f0f0087;
        public static final int outsideOverlay = 0x7f0f0088;
        public static final int empty = 0x7f0f01d3;
    }
    
    public static final class layout {
        public static final int view_more_progress = 0x7f0400c4;
        public static final int view_progress = 0x7f0400c5;
        public static final int view_progress_gridview = 0x7f0400c6;
        public static final int view_progress_listview = 0x7f0400c7;
    }
    
    public static final class attr {
        public static final int supergv__horizontalSpacing = 0x7f010280;
        public static final int superlv__moreProgress = 0x7f010283;
        public static final int superlv__empty = 0x7f010282;
        public static final int superlv__listPadding = 0x7f010288;
        public static final int superlv__listDivider = 0x7f010285;
        public static final int superlv_mainLayoutID = 0x7f01028e;
        public static final int superlv__listDividerHeight = 0x7f010286;
        public static final int superlv__listPaddingTop = 0x7f010289;
        public static final int superlv__listClipToPadding = 0x7f010287;
        public static final int superlv__listPaddingLeft = 0x7f01028b;
        public static final int superlv__listSelector = 0x7f010281;
        public static final int superlv__listPaddingRight = 0x7f01028c;
        public static final int supergv__verticalSpacing = 0x7f01027f;
        public static final int superlv__progress = 0x7f010284;
        public static final int supergv__columns = 0x7f01027e;
        public static final int superlv__scrollbarStyle = 0x7f01028d;
        public static final int superlv__listPaddingBottom = 0x7f01028a;
    }
    
    public static final class string {
        public static final int app_name = 0x7f080069;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 0x7f020458;
    }
    
    public static final class styleable {
        public static final int[] supergridview = new int[] { 0x7f01027e, 0x7f01027f, 0x7f010280 };
        public static final int supergridview_supergv__columns = 0;
        public static final int supergridview_supergv__verticalSpacing = 1;
        public static final int supergridview_supergv__horizontalSpacing = 2;
        public static final int[] superlistview = new int[] { 0x7f010281, 0x7f010282, 0x7f010283, 0x7f010284, 0x7f010285, 0x7f010286, 0x7f010287, 0x7f010288, 0x7f010289, 0x7f01028a, 0x7f01028b, 0x7f01028c, 0x7f01028d, 0x7f01028e };
        public static final int superlistview_superlv__listSelector = 0;
        public static final int superlistview_superlv__empty = 1;
        public static final int superlistview_superlv__moreProgress = 2;
        public static final int superlistview_superlv__progress = 3;
        public static final int superlistview_superlv__listDivider = 4;
        public static final int superlistview_superlv__listDividerHeight = 5;
        public static final int superlistview_superlv__listClipToPadding = 6;
        public static final int superlistview_superlv__listPadding = 7;
        public static final int superlistview_superlv__listPaddingTop = 8;
        public static final int superlistview_superlv__listPaddingBottom = 9;
        public static final int superlistview_superlv__listPaddingLeft = 10;
        public static final int superlistview_superlv__listPaddingRight = 11;
        public static final int superlistview_superlv__scrollbarStyle = 12;
        public static final int superlistview_superlv_mainLayoutID = 13;
    }
}
