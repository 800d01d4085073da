/*
 * Holds integer IDs for layout resources as static final int constants, in the same form as the
 * drawable IDs but with the type byte 0x0c in place of 0x08. Values rise with the alphabetical
 * order of the names, starting at 0x7f0c0000. As compile-time constants they are copied into every
 * class that reads them.
 */
package c.b;

public final class layout
{
    /**
     * The second byte here is 0x0c, while every drawable ID uses 0x08, so no layout value can
     * equal a drawable value. Both are still plain ints, though, and the compiler will not stop
     * one being passed where the other is expected.
     */
    public static final int abc_action_bar_title_item = 0x7f0c0000;
    public static final int abc_action_bar_up_container = 0x7f0c0001;
    public static final int abc_action_menu_item_layout = 0x7f0c0002;
    public static final int abc_action_menu_layout = 0x7f0c0003;
    public static final int abc_action_mode_bar = 0x7f0c0004;
    public static final int abc_action_mode_close_item_material = 0x7f0c0005;
    public static final int abc_activity_chooser_view = 0x7f0c0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;
    public static final int abc_alert_dialog_material = 0x7f0c0009;
    public static final int abc_alert_dialog_title_material = 0x7f0c000a;
    public static final int abc_cascading_menu_item_layout = 0x7f0c000b;
    public static final int abc_dialog_title_material = 0x7f0c000c;
    public static final int abc_expanded_menu_layout = 0x7f0c000d;
    public static final int abc_list_menu_item_checkbox = 0x7f0c000e;
    public static final int abc_list_menu_item_icon = 0x7f0c000f;
    public static final int abc_list_menu_item_layout = 0x7f0c0010;
    public static final int abc_list_menu_item_radio = 0x7f0c0011;
    public static final int abc_popup_menu_header_item_layout = 0x7f0c0012;
    public static final int abc_popup_menu_item_layout = 0x7f0c0013;
    public static final int abc_screen_content_include = 0x7f0c0014;
    public static final int abc_screen_simple = 0x7f0c0015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0016;
    public static final int abc_screen_toolbar = 0x7f0c0017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0018;
    public static final int abc_search_view = 0x7f0c0019;
    public static final int abc_select_dialog_material = 0x7f0c001a;
    public static final int abc_tooltip = 0x7f0c001b;
    /**
     * Between 0x7f0c001b above and this 0x7f0c0025, nine values are skipped. The next field jumps
     * again to 0x7f0c0044, so a field's position in this class is not its entry number.
     */
    public static final int custom_dialog = 0x7f0c0025;
    public static final int notification_action = 0x7f0c0044;
    public static final int notification_action_tombstone = 0x7f0c0045;
    public static final int notification_template_custom_big = 0x7f0c0046;
    public static final int notification_template_icon_group = 0x7f0c0047;
    public static final int notification_template_part_chronometer = 0x7f0c0048;
    public static final int notification_template_part_time = 0x7f0c0049;
    public static final int select_dialog_item_material = 0x7f0c004a;
    public static final int select_dialog_multichoice_material = 0x7f0c004b;
    public static final int select_dialog_singlechoice_material = 0x7f0c004c;
    /**
     * This is the last and highest layout ID, 0x7f0c004d. It closes a final contiguous run of ten
     * values that began at 0x7f0c0044.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0c004d;
}
