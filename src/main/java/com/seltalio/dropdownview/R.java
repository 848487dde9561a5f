package com.seltalio.dropdownview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int containerBackgroundColor = 2130968861;

        public static final int overlayColor = 2130969340;
    }

    public static final class color {
        private color() {}

        public static final int colorPrimary = 2131099733;

        public static final int dDVColorPrimary = 2131099754;

        public static final int dDVTransparentGray = 2131099755;
    }

    public static final class id {
        private id() {}

        public static final int drop_down_container = 2131362058;

        public static final int drop_down_header = 2131362059;

        public static final int empty_drop_down_space = 2131362070;
    }

    public static final class layout {
        private layout() {}

        public static final int view_ddv_drop_down = 2131558623;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131886111;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] DropDownView = { 2130968861, 2130969340 };

        public static final int DropDownView_containerBackgroundColor = 0;

        public static final int DropDownView_overlayColor = 1;
    }
}
