package io.fennemex.oversea.distribute;

public final class R {
  private R() {
  }

  public static final class xml {
    public static final int dg_fileprovider_paths = 0x7f0e0000;

    public static final int network_security_config = 0x7f0e0001;

    private xml() {
    }
  }

  public static final class layout {
    public static final int dg_method_item = 0x7f090023;

    public static final int dg_method_layout = 0x7f090024;

    public static final int dg_tips_layout = 0x7f090025;

    public static final int dg_usercenter_btn_item = 0x7f090026;

    public static final int dg_usercenter_grid_item = 0x7f090027;

    public static final int dg_usercenter_layout = 0x7f090028;

    public static final int dg_usercenter_link_content = 0x7f090029;

    public static final int dg_usercenter_main_content = 0x7f09002a;

    public static final int dg_usercenter_switch_content = 0x7f09002b;

    public static final int dg_web_layout = 0x7f09002c;

    private layout() {
    }
  }

  public static final class id {
    public static final int dg_grid_content = 0x7f07004c;

    public static final int dg_method_close = 0x7f07004d;

    public static final int dg_method_icon = 0x7f07004e;

    public static final int dg_method_list = 0x7f07004f;

    public static final int dg_method_name = 0x7f070050;

    public static final int dg_method_title = 0x7f070051;

    public static final int dg_tips_content = 0x7f070052;

    public static final int dg_tips_negative = 0x7f070053;

    public static final int dg_tips_positive = 0x7f070054;

    public static final int dg_tips_remark = 0x7f070055;

    public static final int dg_tips_remark2 = 0x7f070056;

    public static final int dg_tips_title = 0x7f070057;

    public static final int dg_usercenter_back = 0x7f070058;

    public static final int dg_usercenter_btn_arrow = 0x7f070059;

    public static final int dg_usercenter_btn_icon = 0x7f07005a;

    public static final int dg_usercenter_btn_layout = 0x7f07005b;

    public static final int dg_usercenter_btn_nickname = 0x7f07005c;

    public static final int dg_usercenter_btn_status = 0x7f07005d;

    public static final int dg_usercenter_btn_text = 0x7f07005e;

    public static final int dg_usercenter_content = 0x7f07005f;

    public static final int dg_usercenter_link_grid = 0x7f070060;

    public static final int dg_usercenter_logo = 0x7f070061;

    public static final int dg_usercenter_logo_name = 0x7f070062;

    public static final int dg_usercenter_main_grid = 0x7f070063;

    public static final int dg_usercenter_service = 0x7f070064;

    public static final int dg_usercenter_service_icon = 0x7f070065;

    public static final int dg_usercenter_switch_grid = 0x7f070066;

    public static final int dg_usercenter_tips = 0x7f070067;

    public static final int dg_usercenter_title = 0x7f070068;

    public static final int dg_usercenter_title_layout = 0x7f070069;

    public static final int dg_usercenter_uid = 0x7f07006a;

    public static final int dg_web_back = 0x7f07006b;

    public static final int dg_web_bottom = 0x7f07006c;

    public static final int dg_web_close = 0x7f07006d;

    public static final int dg_web_forward = 0x7f07006e;

    public static final int dg_web_progressbar = 0x7f07006f;

    public static final int dg_web_refresh = 0x7f070070;

    public static final int dg_web_title = 0x7f070071;

    public static final int dg_web_title_bar = 0x7f070072;

    public static final int dg_webview = 0x7f070073;

    private id() {
    }
  }

  public static final class drawable {
    public static final int dg_back_disabled = 0x7f060089;

    public static final int dg_back_enabled = 0x7f06008a;

    public static final int dg_back_selector = 0x7f06008b;

    public static final int dg_close = 0x7f06008c;

    public static final int dg_dialog_bg = 0x7f06008d;

    public static final int dg_forward_disabled = 0x7f06008e;

    public static final int dg_forward_enabled = 0x7f06008f;

    public static final int dg_forward_selector = 0x7f060090;

    public static final int dg_list_item_selector = 0x7f060091;

    public static final int dg_pic_default = 0x7f060092;

    public static final int dg_progress = 0x7f060093;

    public static final int dg_refresh = 0x7f060094;

    public static final int dg_usercenter_logo = 0x7f060095;

    private drawable() {
    }
  }

  public static final class dimen {
    public static final int dg_font_big = 0x7f050067;

    public static final int dg_font_normal = 0x7f050068;

    public static final int dg_font_small = 0x7f050069;

    public static final int dg_font_smaller = 0x7f05006a;

    public static final int dg_font_smallest = 0x7f05006b;

    public static final int dg_space_big = 0x7f05006c;

    public static final int dg_space_bigger = 0x7f05006d;

    public static final int dg_space_biggest = 0x7f05006e;

    public static final int dg_space_normal = 0x7f05006f;

    public static final int dg_space_small = 0x7f050070;

    public static final int dg_title_height = 0x7f050071;

    private dimen() {
    }
  }

  public static final class color {
    public static final int dg_black = 0x7f040052;

    public static final int dg_blue = 0x7f040053;

    public static final int dg_gray = 0x7f040054;

    public static final int dg_light_black = 0x7f040055;

    public static final int dg_list_color = 0x7f040056;

    public static final int dg_orange = 0x7f040057;

    public static final int dg_tips_content = 0x7f040058;

    public static final int dg_tips_title = 0x7f040059;

    public static final int dg_white = 0x7f04005a;

    private color() {
    }
  }

  public static final class attr {
    public static final int sk_background = 0x7f03012b;

    public static final int sk_shadowColor = 0x7f03012c;

    public static final int sk_src = 0x7f03012d;

    public static final int sk_style = 0x7f03012e;

    public static final int sk_text = 0x7f03012f;

    public static final int sk_textColor = 0x7f030130;

    private attr() {
    }
  }
}
