package cl.alvadex.holadania;

/** Resource IDs of the app. */
public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;
    public static int ic_launcher_foreground = 0x7f100001;

    private mipmap() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f08010b;
    public static int assets_assistantdani = 0x7f080077;
    public static int assets_avatar_eyeseye00 = 0x7f080078;
    public static int assets_avatar_eyeseye50 = 0x7f080079;
    public static int assets_avatar_hair = 0x7f08007a;
    public static int assets_avatar_mouthv01 = 0x7f08007b;
    public static int assets_avatar_mouthv02 = 0x7f08007c;
    public static int assets_avatar_mouthv04 = 0x7f08007d;
    public static int assets_avatar_mouthv05 = 0x7f08007e;
    public static int assets_avatar_mouthv07 = 0x7f08007f;
    public static int assets_avatar_mouthv08 = 0x7f080080;
    public static int assets_avatar_mouthv10 = 0x7f080081;
    public static int assets_suggestions_hairatlasv1 = 0x7f080082;
    public static int rn_edit_text_material = 0x7f0801c1;
    public static int splashscreen_logo = 0x7f0801c3;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_arrow_down = 0x7f0801a2;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_arrow_right = 0x7f0801a3;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_checkmark = 0x7f0801a4;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_error = 0x7f0801a5;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_file = 0x7f0801a6;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_forward = 0x7f0801a7;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_pkg = 0x7f0801a8;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_reactnavigation_elements_backicon = 0x7f0801a9;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 0x7f0801aa;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_reactnavigation_elements_clearicon = 0x7f0801ab;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_reactnavigation_elements_closeicon = 0x7f0801ac;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_reactnavigation_elements_searchicon = 0x7f0801ad;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_sitemap = 0x7f0801ae;
    public static int node_modules_pnpm_exporouter57025_2aa799fb2d38b668bbc4c29b20672214_node_modules_exporouter_assets_unmatched = 0x7f0801af;

    private drawable() {}
  }

  public static final class color {
    public static int colorPrimary = 0x7f060032;
    public static int iconBackground = 0x7f06007a;
    public static int splashscreen_background = 0x7f0603c5;

    private color() {}
  }

  public static final class integer {
    public static int react_native_dev_server_port = 0x7f0b004a;

    private integer() {}
  }

  public static final class string {
    public static int app_name = 0x7f13001f;
    public static int expo_system_ui_user_interface_style = 0x7f1300b9;
    public static int react_native_dev_server_ip = 0x7f13019e;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f14000d;
    public static int Theme_App_SplashScreen = 0x7f14028a;

    private style() {}
  }

  public static final class raw {
    public static int assets_voice_consentar = 0x7f120000;
    public static int assets_voice_consentde = 0x7f120001;
    public static int assets_voice_consenten = 0x7f120002;
    public static int assets_voice_consentes = 0x7f120003;
    public static int assets_voice_consentfr = 0x7f120004;
    public static int assets_voice_consenthi = 0x7f120005;
    public static int assets_voice_consentit = 0x7f120006;
    public static int assets_voice_consentja = 0x7f120007;
    public static int assets_voice_consentko = 0x7f120008;
    public static int assets_voice_consentnl = 0x7f120009;
    public static int assets_voice_consentpl = 0x7f12000a;
    public static int assets_voice_consentpt = 0x7f12000b;
    public static int assets_voice_consentru = 0x7f12000c;
    public static int assets_voice_consentsv = 0x7f12000d;
    public static int assets_voice_consentth = 0x7f12000e;
    public static int assets_voice_consenttr = 0x7f12000f;
    public static int assets_voice_consentuk = 0x7f120010;
    public static int assets_voice_consentvi = 0x7f120011;
    public static int assets_voice_consentzh = 0x7f120012;
    public static int assets_voice_greetingar = 0x7f120013;
    public static int assets_voice_greetingde = 0x7f120014;
    public static int assets_voice_greetingen = 0x7f120015;
    public static int assets_voice_greetinges = 0x7f120016;
    public static int assets_voice_greetingfr = 0x7f120017;
    public static int assets_voice_greetinghi = 0x7f120018;
    public static int assets_voice_greetingit = 0x7f120019;
    public static int assets_voice_greetingja = 0x7f12001a;
    public static int assets_voice_greetingko = 0x7f12001b;
    public static int assets_voice_greetingnl = 0x7f12001c;
    public static int assets_voice_greetingpl = 0x7f12001d;
    public static int assets_voice_greetingpt = 0x7f12001e;
    public static int assets_voice_greetingru = 0x7f12001f;
    public static int assets_voice_greetingsv = 0x7f120020;
    public static int assets_voice_greetingth = 0x7f120021;
    public static int assets_voice_greetingtr = 0x7f120022;
    public static int assets_voice_greetinguk = 0x7f120023;
    public static int assets_voice_greetingvi = 0x7f120024;
    public static int assets_voice_greetingzh = 0x7f120025;
    public static int keep = 0x7f120026;
    public static int node_modules_pnpm_expogooglefontsmaterialsymbols0449_node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 0x7f120027;

    private raw() {}
  }
}
