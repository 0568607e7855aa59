package com.norromex.color;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int install_normal=0x7f020001;
        public static final int install_pressed=0x7f020002;
        public static final int selector_install_btn=0x7f020003;
        public static final int selector_skip_btn=0x7f020004;
        public static final int skip_normal=0x7f020005;
        public static final int skip_pressed=0x7f020006;
    }
    public static final class id {
        public static final int ad_image=0x7f050003;
        public static final int ad_root=0x7f050002;
        public static final int btn_install=0x7f050004;
        public static final int btn_skip=0x7f050005;
        public static final int content_view_image=0x7f050006;
        public static final int content_view_progress=0x7f050008;
        public static final int content_view_text1=0x7f050007;
        public static final int rootView=0x7f050000;
        public static final int webView=0x7f050001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int entry=0x7f030001;
        public static final int view_downloading_notify=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Transparent=0x7f060002;
    }
}
