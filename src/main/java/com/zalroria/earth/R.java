package com.zalroria.earth;

public final class R {

    public static final class mipmap {
        public static final int ic_launcher = 2130968576;
    }

    public static final class layout {
        public static final int activity_earth = 2130903040;
        public static final int activity_main = 2130903041;
    }

    public static final class id {
        public static final int btn_setting = 2130837504;
        public static final int checkbox = 2130837505;
        public static final int earthhd = 2130837506;
        public static final int fluency = 2130837507;
        public static final int groupsetting = 2130837508;
        public static final int groupsettingbtn = 2130837509;
        public static final int groupwp = 2130837510;
        public static final int hd = 2130837511;
        public static final int image = 2130837512;
        public static final int progress = 2130837513;
        public static final int savesearthetting = 2130837514;
        public static final int savesetting = 2130837515;
        public static final int savewp = 2130837516;
        public static final int shangxia = 2130837517;
        public static final int staticwp = 2130837518;
        public static final int time_text = 2130837519;
        public static final int title_layout = 2130837520;
        public static final int title_text = 2130837521;
        public static final int xuanzhuan = 2130837522;
        public static final int zuoyou = 2130837523;
    }

    public static final class drawable {
        public static final int checkbox = 2130771968;
        public static final int checkbox_style = 2130771969;
        public static final int checkedradio = 2130771970;
        public static final int close = 2130771971;
        public static final int list_backgroud = 2130771972;
        public static final int nocheckbox = 2130771973;
        public static final int norradio = 2130771974;
        public static final int radiobutton = 2130771975;
        public static final int setting = 2130771976;
    }

    public static final class string {
        public static final int app_name = 2131034112;
    }

    public static final class style {
        public static final int AppTheme = 2131099648;
        public static final int CustomCheckBoxTheme = 2131099649;
        public static final int CustomRadioTheme = 2131099650;
        public static final int CustomSeekBar = 2131099651;
    }

    public static final class xml {
        public static final int my_wallpaper = 2131165184;
    }
}
