package com.calvotro.common.common;

public final class R {
  public static final class id {
    public static final int instruction = 2131689950;
    public static final int mainLayout = 2131689734;
    public static final int rotateInstructions = 2131689951;
    public static final int title = 2131689563;
  }
  
  public static final class drawable {
    public static final int return_to_merchant = 2130837892;
    public static final int rotate_customer_to_merchant = 2130837893;
    public static final int rotate_merchant_to_customer = 2130837894;
  }
  
  public static final class bool {
    public static final int return_to_merchant_all_caps = 2131492868;
    public static final int return_to_merchant_single_line = 2131492869;
  }
  
  public static final class layout {
    public static final int return_to_merchant_dialog_fragment = 2130968704;
    public static final int rotate_to_customer_dialog_fragment = 2130968705;
    public static final int rotate_to_merchant_dialog_fragment = 2130968706;
  }
  
  public static final class color {
    public static final int background_return_to_merchant = 2131623938;
    public static final int return_to_merchant_text = 2131623939;
  }
  
  public static final class string {
    public static final int app_name = 2131230765;
    public static final int backToRegisterDescription = 2131230785;
    public static final int permission_pop_cash_drawer = 2131231452;
    public static final int returnToMerchant = 2131230737;
    public static final int returnToMerchantFontFamily = 2131230739;
    public static final int returnToMerchantPaymentSuccessful = 2131230738;
    public static final int returnToMerchantTitle = 2131231282;
    public static final int rotateInstructions = 2131231284;
    public static final int title_activity_account_chooser = 2131231368;
  }
  
  public static final class dimen {
    public static final int return_to_merchant_icon_margin_left = 2131361815;
    public static final int return_to_merchant_instr_text_size = 2131361816;
    public static final int return_to_merchant_title_margin_bottom = 2131361817;
    public static final int return_to_merchant_title_margin_top = 2131361818;
    public static final int return_to_merchant_title_text_size = 2131361819;
  }
  
  public static final class style {
    public static final int DialogThemeNoWindow = 2131427607;
    public static final int Instructions = 2131427656;
    public static final int ReturnToMerchantInstructions = 2131427905;
    public static final int ReturnToMerchantTitle = 2131427906;
    public static final int RotateToCustomer = 2131427907;
    public static final int RotateToMerchant = 2131427908;
  }
}
