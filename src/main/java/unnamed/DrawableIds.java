/*
 * Holds integer ids for drawable resources, mostly for notification backgrounds.
 */
package unnamed;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

  /**
   * Assigned in the static block below rather than inline, so it is not a constant expression and
   * is read from this field at run time.
   */
  public static final int abc_vector_test;

  public static final int notification_action_background = 2131165775;

  public static final int notification_bg = 2131165776;

  public static final int notification_bg_low = 2131165777;

  public static final int notification_bg_low_normal = 2131165778;

  public static final int notification_bg_low_pressed = 2131165779;

  public static final int notification_bg_normal = 2131165780;

  public static final int notification_bg_normal_pressed = 2131165781;

  public static final int notification_icon_background = 2131165782;

  public static final int notification_template_icon_bg = 2131165783;

  public static final int notification_template_icon_low_bg = 2131165784;

  public static final int notification_tile_bg = 2131165785;

  public static final int notify_panel_notification_icon_bg = 2131165786;

  static {
    abc_vector_test = 2131165276;
  }
}
