package com.allavel.libs.undobar;

public final class R {
    public static final class color {
        public static final int button_background=0x7f0e001d;
        public static final int button_background_pressed=0x7f0e001e;
        public static final int button_text=0x7f0e0021;
        public static final int divider=0x7f0e0054;
        public static final int message_text=0x7f0e00a9;
    }
    public static final class dimen {
        public static final int button_corner_radius=0x7f0a0055;
        public static final int button_drawable_padding=0x7f0a0056;
        public static final int divider_margin=0x7f0a0098;
        public static final int undo_bar_height=0x7f0a001c;
        public static final int undo_bar_max_width=0x7f0a00fe;
        public static final int undo_bar_outer_margin=0x7f0a00ff;
        public static final int undo_bar_padding=0x7f0a0100;
    }
    public static final class drawable {
        public static final int background_left=0x7f020070;
        public static final int background_right=0x7f020071;
        public static final int button=0x7f020084;
        public static final int button_background=0x7f020530;
        public static final int button_focused=0x7f020085;
        public static final int button_pressed=0x7f020086;
        public static final int button_wrapper_background=0x7f020531;
        public static final int ic_undo=0x7f020491;
        public static final int message_background=0x7f020532;
        public static final int root_background=0x7f020533;
        public static final int toast_frame=0x7f02052b;
    }
    public static final class id {
        public static final int button=0x7f0f007d;
        public static final int message=0x7f0f024b;
        public static final int undoBar=0x7f0f024a;
    }
    public static final class layout {
        public static final int undo_bar=0x7f0400c2;
    }
    public static final class string {
        public static final int undo=0x7f08005d;
    }
    public static final class style {
        /**  UndoBar button. 
         */
        public static final int Button=0x7f0b00c4;
        public static final int ButtonWrapper=0x7f0b00c5;
        public static final int Divider=0x7f0b00c9;
        public static final int Message=0x7f0b00d2;
        /**  UndoBar root. 
         */
        public static final int Root=0x7f0b00e6;
    }
}
