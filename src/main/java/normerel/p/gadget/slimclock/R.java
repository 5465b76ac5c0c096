package normerel.p.gadget.slimclock;

public final class R {
    public static final class array {
        public static final int playwithphoto_menus=0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int dark_backg=0x7f060000;
        public static final int gallery_backg=0x7f060002;
        public static final int template_backg=0x7f060001;
    }
    public static final class dimen {
        public static final int widget_margin=0x7f070000;
    }
    public static final class drawable {
        public static final int alarm=0x7f020000;
        public static final int backg=0x7f020001;
        public static final int bigwhitealarm=0x7f020002;
        public static final int camera=0x7f020003;
        public static final int exit=0x7f020004;
        public static final int firebutton1=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int picture=0x7f020007;
        public static final int question=0x7f020008;
        public static final int ratebutt1=0x7f020009;
        public static final int ratebutt2=0x7f02000a;
        public static final int record=0x7f02000b;
        public static final int reviewselector=0x7f02000c;
        public static final int round_button=0x7f02000d;
        public static final int round_button2=0x7f02000e;
        public static final int sharebutt1=0x7f02000f;
        public static final int sharebutt2=0x7f020010;
        public static final int shareselector=0x7f020011;
        public static final int slimgirl01=0x7f020012;
        public static final int slimgirl02=0x7f020013;
        public static final int slimgirl03=0x7f020014;
        public static final int slimgirl04=0x7f020015;
        public static final int slimgirl05=0x7f020016;
        public static final int slimgirl06=0x7f020017;
        public static final int slimgirl07=0x7f020018;
        public static final int slimgirl_preview=0x7f020019;
    }
    public static final class id {
        public static final int Cancelbutton=0x7f0c0019;
        public static final int PlaySlotCancelbutton=0x7f0c0011;
        public static final int appwidget_setting_button=0x7f0c0003;
        public static final int customdialog_image=0x7f0c0005;
        public static final int customdialog_layout_root=0x7f0c0004;
        public static final int exit_button=0x7f0c000a;
        public static final int gallery1=0x7f0c0010;
        public static final int gallery2=0x7f0c0017;
        public static final int gallery_button=0x7f0c0008;
        public static final int imageView1=0x7f0c0000;
        public static final int mainLayout=0x7f0c000e;
        public static final int muscle_showimageView=0x7f0c0021;
        public static final int picksoundButton=0x7f0c001c;
        public static final int playbutton=0x7f0c0015;
        public static final int progressBar1=0x7f0c000f;
        public static final int progressBar2=0x7f0c0016;
        public static final int recordbutton=0x7f0c0014;
        public static final int recorddialog_layout_root=0x7f0c0012;
        public static final int recordimage=0x7f0c0013;
        public static final int relativeLayout1=0x7f0c0006;
        public static final int review_button=0x7f0c000c;
        public static final int scrollView1=0x7f0c001a;
        public static final int selectedphotoview=0x7f0c001d;
        public static final int setalarm_button=0x7f0c001e;
        public static final int setalarm_cancel_button=0x7f0c001f;
        public static final int setting_button=0x7f0c0009;
        public static final int share_button=0x7f0c000d;
        public static final int small_layout=0x7f0c000b;
        public static final int stopalarmbutton=0x7f0c0022;
        public static final int switch_cam=0x7f0c0023;
        public static final int takephoto_button=0x7f0c0007;
        public static final int textView1=0x7f0c0020;
        public static final int textView2=0x7f0c0018;
        public static final int timePicker1=0x7f0c001b;
        public static final int widget1alarmtime=0x7f0c0002;
        public static final int widget1label=0x7f0c0001;
    }
    public static final class layout {
        public static final int appwidget=0x7f030000;
        public static final int custom_dialog=0x7f030001;
        public static final int main=0x7f030002;
        public static final int playslot=0x7f030003;
        public static final int recorddialog=0x7f030004;
        public static final int selectslot=0x7f030005;
        public static final int setting=0x7f030006;
        public static final int showalarm=0x7f030007;
    }
    public static final class menu {
        public static final int camera_menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int camera=0x7f050000;
        public static final int kisses=0x7f050001;
        public static final int magic=0x7f050002;
        public static final int sound80=0x7f050003;
        public static final int y1=0x7f050004;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int camera_alert=0x7f080002;
        public static final int choosetemplate_cancel_text=0x7f080009;
        public static final int choosetemplate_select_text=0x7f080008;
        public static final int copyright=0x7f080001;
        public static final int drawontop_dialog_no_txt=0x7f08000f;
        public static final int drawontop_dialog_title_txt=0x7f08000d;
        public static final int drawontop_dialog_yes_txt=0x7f08000e;
        public static final int drawontop_toast_progress_msg_txt=0x7f080011;
        public static final int drawontop_toast_progress_title_txt=0x7f080010;
        public static final int drawontop_toast_txt=0x7f08000c;
        public static final int main_button_txt1=0x7f080004;
        public static final int main_button_txt2=0x7f080005;
        public static final int main_button_txt3=0x7f080006;
        public static final int main_button_txt4=0x7f080007;
        public static final int playslot_cancel_button_txt=0x7f080015;
        public static final int playslot_help_txt=0x7f080014;
        public static final int playwithphoto_menu_title=0x7f080012;
        public static final int playwithphoto_save_photo_txt=0x7f080013;
        public static final int record_exit_txt=0x7f08002d;
        public static final int record_play_txt=0x7f08002a;
        public static final int record_playerror_txt=0x7f080028;
        public static final int record_record_txt=0x7f08002c;
        public static final int record_stop_txt=0x7f08002b;
        public static final int record_stoperror_txt=0x7f080029;
        public static final int record_title_txt=0x7f080027;
        public static final int selectslot_cancel_button_txt=0x7f08000b;
        public static final int selectslot_help_txt=0x7f08000a;
        public static final int setting_cancelalarm_button_txt=0x7f080021;
        public static final int setting_clearalarm_toast_txt=0x7f080023;
        public static final int setting_notification_content_txt=0x7f080026;
        public static final int setting_notification_ticker_txt=0x7f080024;
        public static final int setting_notification_title_txt=0x7f080025;
        public static final int setting_selectedphoto_txt=0x7f08001d;
        public static final int setting_selectsfx_button_txt=0x7f080018;
        public static final int setting_selectsfx_nobutton_txt=0x7f08001f;
        public static final int setting_selectsfx_txt=0x7f080017;
        public static final int setting_selectsfx_yesbutton_txt=0x7f08001e;
        public static final int setting_setalarm_button_txt=0x7f080020;
        public static final int setting_setalarm_toast_txt=0x7f080022;
        public static final int setting_setalarm_txt=0x7f080016;
        public static final int sfx0=0x7f080019;
        public static final int sfx1=0x7f08001a;
        public static final int sfx2=0x7f08001b;
        public static final int sfx3=0x7f08001c;
        public static final int showalarm_stopalarm_button_txt=0x7f08002e;
        public static final int switch_cam=0x7f080003;
        public static final int widget_alarmtime_txt=0x7f08002f;
        public static final int widget_noalarmtime_txt=0x7f080030;
        public static final int widget_setting_button_txt=0x7f080031;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int appwidget_info=0x7f040000;
    }
}
