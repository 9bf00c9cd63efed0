package com.valsania.voicerecorder;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131034163;
        public static int colorPrimary = 2131034164;
        public static int colorPrimaryDark = 2131034165;
        public static int ic_launcher_background = 2131034225;
        private color() {}

    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int fab_margin = 2131099796;
        private dimen() {}

    }

    public static final class drawable {
        public static int baseline_info_white_24 = 2131165309;
        public static int btn_baseline_more_horiz_off = 2131165310;
        public static int btn_baseline_more_horiz_on = 2131165311;
        public static int btn_close_off = 2131165316;
        public static int btn_close_on = 2131165317;
        public static int btn_crop_off = 2131165318;
        public static int btn_crop_on = 2131165319;
        public static int btn_image_pause_off = 2131165320;
        public static int btn_image_pause_off_white = 2131165321;
        public static int btn_image_pause_on = 2131165322;
        public static int btn_image_play_off = 2131165323;
        public static int btn_image_play_off_white = 2131165324;
        public static int btn_image_play_on = 2131165325;
        public static int btn_record_start_off = 2131165330;
        public static int btn_record_start_on = 2131165331;
        public static int btn_record_stop_off = 2131165332;
        public static int btn_record_stop_on = 2131165333;
        public static int btn_setting_black = 2131165334;
        public static int btn_setting_gray = 2131165335;
        public static int btn_setting_white = 2131165336;
        public static int btn_step_back_off = 2131165337;
        public static int btn_step_back_off_80 = 2131165338;
        public static int btn_step_back_on = 2131165339;
        public static int btn_step_fwrd_off = 2131165340;
        public static int btn_step_fwrd_off_80 = 2131165341;
        public static int btn_step_fwrd_on = 2131165342;
        public static int button_design_finish_blue = 2131165343;
        public static int button_design_finish_gray = 2131165344;
        public static int button_design_move_rec = 2131165345;
        public static int ic_launcher_background = 2131165382;
        public static int ic_launcher_foreground = 2131165383;
        public static int icon_chordspad = 2131165392;
        public static int icon_numusic = 2131165393;
        public static int icon_pianochordmaster = 2131165394;
        public static int icon_recorder = 2131165395;
        public static int outline_delete_black_48 = 2131165471;
        public static int swipe_action_delete = 2131165472;
        public static int swipe_action_edit = 2131165473;
        public static int swipe_action_share = 2131165474;
        private drawable() {}

    }

    public static final class id {
        public static int action_settings = 2131230784;
        public static int adView = 2131230788;
        public static int buttonOtherApp_00 = 2131230817;
        public static int buttonOtherApp_01 = 2131230818;
        public static int buttonOtherApp_02 = 2131230819;
        public static int buttonSupport_00 = 2131230821;
        public static int buttonSupport_01 = 2131230822;
        public static int buttonSupport_02 = 2131230823;
        public static int buttonSupport_03 = 2131230824;
        public static int buttonUsage = 2131230825;
        public static int button_BitDepth = 2131230826;
        public static int button_BitRate = 2131230827;
        public static int button_Close = 2131230828;
        public static int button_PitchReset = 2131230829;
        public static int button_Pitch_Minus = 2131230830;
        public static int button_Pitch_Plus = 2131230831;
        public static int button_Play = 2131230832;
        public static int button_PlayView = 2131230833;
        public static int button_Play_cell = 2131230834;
        public static int button_Rec = 2131230835;
        public static int button_Record = 2131230836;
        public static int button_SamplingRate_m4a = 2131230837;
        public static int button_SamplingRate_wav = 2131230838;
        public static int button_SpeedReset = 2131230839;
        public static int button_Speed_Minus = 2131230840;
        public static int button_Speed_Plus = 2131230841;
        public static int button_StepBack = 2131230842;
        public static int button_StepNext = 2131230843;
        public static int button_Util = 2131230844;
        public static int button_step_back = 2131230845;
        public static int button_step_back_cell = 2131230846;
        public static int button_step_fwrd = 2131230847;
        public static int button_step_fwrd_cell = 2131230848;
        public static int layout_Player = 2131230967;
        public static int layout_eq = 2131230968;
        public static int layout_main = 2131230969;
        public static int levelMeterView_L = 2131230973;
        public static int playerView = 2131231086;
        public static int radioButton_00_00 = 2131231093;
        public static int radioButton_00_01 = 2131231094;
        public static int radioButton_01_00 = 2131231095;
        public static int radioButton_01_01 = 2131231096;
        public static int radioGroup_00 = 2131231097;
        public static int radioGroup_01 = 2131231098;
        public static int recyclerview = 2131231101;
        public static int scrollView = 2131231118;
        public static int seekBar_time_cell = 2131231130;
        public static int seekbar_Pitch = 2131231131;
        public static int seekbar_Speed = 2131231132;
        public static int seekbar_time = 2131231133;
        public static int textView_Copyright = 2131231190;
        public static int textView_DateTime = 2131231191;
        public static int textView_DeviceInfo = 2131231192;
        public static int textView_Duration = 2131231193;
        public static int textView_FileFormat = 2131231194;
        public static int textView_FileInfo = 2131231195;
        public static int textView_FileSize = 2131231196;
        public static int textView_TimeStamp = 2131231197;
        public static int textView_Title = 2131231198;
        public static int textView_time_end = 2131231199;
        public static int textView_time_end_cell = 2131231200;
        public static int textView_time_start = 2131231201;
        public static int textView_time_start_cell = 2131231202;
        public static int textView_title = 2131231203;
        public static int textView_version = 2131231204;
        public static int web_view = 2131231245;
        private id() {}

    }

    public static final class layout {
        public static int activity_info = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_record = 2131427358;
        public static int activity_settings = 2131427359;
        public static int item_filelist_control = 2131427381;
        public static int item_filelist_simple = 2131427382;
        public static int view_player = 2131427445;
        private layout() {}

    }

    public static final class menu {
        public static int main = 2131558400;
        private menu() {}

    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
        private mipmap() {}

    }

    public static final class raw {
        public static int info_en = 2131755008;
        public static int info_jp = 2131755009;
        private raw() {}

    }

    public static final class string {
        public static int ACTION_EXTERNAL_DEVICE_ATTACHED = 2131820544;
        public static int ACTION_EXTERNAL_DEVICE_DETACHED = 2131820545;
        public static int Alert_Action_Delete = 2131820546;
        public static int Alert_Action_Rename = 2131820547;
        public static int Alert_Action_Share = 2131820548;
        public static int Alert_Message_Delete = 2131820549;
        public static int Btn_Close = 2131820550;
        public static int Btn_Done = 2131820551;
        public static int Btn_Lock_Off = 2131820552;
        public static int Btn_Lock_On = 2131820553;
        public static int Btn_Pause = 2131820554;
        public static int Btn_Record = 2131820555;
        public static int Btn_Resume = 2131820556;
        public static int Label_NowRecording = 2131820557;
        public static int Language = 2131820558;
        public static int ProductList_Message_03 = 2131820559;
        public static int ProductList_Title_03 = 2131820560;
        public static int Purchased = 2131820561;
        public static int Setting_00_00 = 2131820562;
        public static int Setting_00_01 = 2131820563;
        public static int Setting_01_00 = 2131820564;
        public static int Setting_01_01 = 2131820565;
        public static int Setting_01_02 = 2131820566;
        public static int Setting_01_03 = 2131820567;
        public static int Setting_01_04 = 2131820568;
        public static int Setting_02_00 = 2131820569;
        public static int Setting_02_01 = 2131820570;
        public static int Setting_03_00 = 2131820571;
        public static int Setting_03_01 = 2131820572;
        public static int Setting_03_02 = 2131820573;
        public static int Setting_03_03 = 2131820574;
        public static int Setting_04_00 = 2131820575;
        public static int Setting_04_01 = 2131820576;
        public static int Setting_04_02 = 2131820577;
        public static int Setting_SubTitle_Other_App = 2131820578;
        public static int Setting_SubTitle_Quick_Jump = 2131820579;
        public static int Setting_SubTitle_Record_Settings_Common = 2131820580;
        public static int Setting_SubTitle_Record_Settings_m4a = 2131820581;
        public static int Setting_SubTitle_Record_Settings_wav = 2131820582;
        public static int Setting_SubTitle_Support = 2131820583;
        public static int Settings_01_00_00 = 2131820584;
        public static int Settings_01_00_01 = 2131820585;
        public static int Settings_01_01_00 = 2131820586;
        public static int Settings_01_01_01 = 2131820587;
        public static int Swipe_Action_Delete = 2131820588;
        public static int Swipe_Action_Rename = 2131820589;
        public static int Swipe_Action_Share = 2131820590;
        public static int Top_Btn_Rec_Screen = 2131820591;
        public static int UNIT_SECOND = 2131820592;
        public static int action_edit = 2131820620;
        public static int app_name = 2131820622;
        public static int banner_ad_unit_id = 2131820624;
        public static int banner_app_id = 2131820625;
        public static int cancel = 2131820639;
        public static int notification_recording = 2131820777;
        public static int product_detail_remove_ad = 2131820794;
        public static int product_price = 2131820795;
        public static int product_title_remove_ad = 2131820796;
        public static int product_view_restore = 2131820797;
        public static int product_view_title = 2131820798;
        public static int settings_view_title = 2131820810;
        public static int toast_permission = 2131820814;
        public static int toast_recording_finish = 2131820815;
        public static int toast_recording_start = 2131820816;
        public static int url_valsania_support = 2131820817;
        public static int usage_view_title = 2131820818;
        private string() {}

    }

    public static final class style {
        public static int AppTheme = 2131886091;
        private style() {}

    }

    public static final class xml {
        public static int filepaths = 2132017152;
        private xml() {}

    }

}
