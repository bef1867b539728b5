package com.zalmero.PhotoCap;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int backbutton=0x7f020000;
        public static final int camera_button=0x7f020001;
        public static final int camera_button2=0x7f020002;
        public static final int camera_button2_=0x7f020003;
        public static final int camera_button_=0x7f020004;
        public static final int camerabutton_highlight=0x7f020005;
        public static final int camerabutton_highlight_=0x7f020006;
        public static final int green=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int icon_72_photocap_android=0x7f020009;
        public static final int rounded_edittext=0x7f02000a;
        public static final int titlebar=0x7f02000b;
        public static final int toolbar_gradient=0x7f02000c;
        public static final int toolbar_gradient_=0x7f02000d;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f050001;
        public static final int Button01=0x7f050008;
        public static final int Button02=0x7f050009;
        public static final int CameraClick=0x7f05000b;
        public static final int EditText01=0x7f050006;
        public static final int EditText02=0x7f050007;
        public static final int Preview=0x7f05000a;
        public static final int ScrollView01=0x7f050000;
        public static final int TextView01=0x7f050003;
        public static final int TextView02=0x7f050004;
        public static final int TextView03=0x7f050005;
        public static final int View01=0x7f050002;
        public static final int btn_cancel=0x7f050015;
        public static final int btn_done=0x7f050014;
        public static final int btn_email=0x7f050012;
        public static final int btn_mms=0x7f050013;
        public static final int btn_retake=0x7f050010;
        public static final int btn_save=0x7f050011;
        public static final int camera_layout=0x7f05000e;
        public static final int imageView1=0x7f05000f;
        public static final int txtComment=0x7f05000d;
        public static final int txtTime=0x7f05000c;
        public static final int txt_comment=0x7f050016;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int comment=0x7f030001;
        public static final int login=0x7f030002;
        public static final int main=0x7f030003;
        public static final int preview=0x7f030004;
    }
    public static final class string {
        public static final int CANCEL=0x7f040017;
        public static final int COMMENT=0x7f040015;
        public static final int CONNECTING=0x7f04000b;
        public static final int CONNECTION_ERROR=0x7f04000e;
        public static final int DONE=0x7f040016;
        public static final int EMAIL=0x7f040011;
        public static final int ERROR=0x7f040009;
        public static final int INFO=0x7f040013;
        public static final int LOGIN_BUTTON_0001=0x7f040007;
        public static final int LOGIN_BUTTON_0002=0x7f040008;
        public static final int LOGIN_ERROR=0x7f04000c;
        public static final int LOGIN_ERROR2=0x7f04000d;
        public static final int LOGIN_HINT_0001=0x7f040005;
        public static final int LOGIN_HINT_0002=0x7f040006;
        public static final int LOGIN_MESSAGE_0001=0x7f040002;
        public static final int LOGIN_MESSAGE_0002=0x7f040003;
        public static final int LOGIN_MESSAGE_0003=0x7f040004;
        public static final int LOGIN_TITLE_0001=0x7f040001;
        public static final int MMS=0x7f040012;
        public static final int OK=0x7f04000a;
        public static final int RETAKE=0x7f040010;
        public static final int SAVE=0x7f04000f;
        public static final int SAVED=0x7f040014;
        public static final int app_name=0x7f040000;
    }
}
