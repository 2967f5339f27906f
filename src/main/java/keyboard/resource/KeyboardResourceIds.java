/*
 * Maps the names of array resources to fixed int ids, held as public static final fields that
 * callers pass wherever an array id is expected. The class has no methods and holds no other
 * state. The ids rise in the same order as the names, with gaps such as the one between 2130903042
 * and 2130903052. Two ids are assigned in the static initializer rather than where they are
 * declared.
 */
package keyboard.resource;

// Array resource ids.
public final class KeyboardResourceIds {
    public static final int auto_correction_threshold_mode_indexes = 2130903040;
    public static final int auto_correction_threshold_modes         = 2130903041;
    public static final int auto_correction_threshold_values        = 2130903042;
    public static final int emoji_emoticons                          = 2130903052;
    /**
     * No field here uses 2130903054, so emoji_faces and emoji_nature are not consecutive.
     */
    public static final int emoji_faces                              = 2130903053;
    public static final int emoji_nature                             = 2130903055;
    public static final int emoji_objects                            = 2130903056;
    public static final int emoji_places                             = 2130903057;
    public static final int emoji_recents                            = 2130903058;
    public static final int emoji_symbols                            = 2130903059;
    public static final int keyboard_heights                         = 2130903060;
    public static final int keyboard_switcher_emoji                  = 2130903061;
    public static final int keyboard_switcher_symbols_shifted        = 2130903062;
    /**
     * This field has no initializer, so it is not a compile-time constant. Other classes read
     * 2130903063 at run time instead of inlining it, and it cannot be used as a switch case label.
     * The static block below sets it during class initialization.
     */
    public static final int keyboard_theme_ids;
    public static final int keypress_vibration_durations             = 2130903064;
    public static final int keypress_volumes                         = 2130903065;
    public static final int list_preference_keyboard_height          = 2130903066;
    public static final int list_preference_one_hand_mode            = 2130903067;
    public static final int locale_and_extra_value_to_keyboard_layout_set_map = 2130903068;
    public static final int main_activity_array                      = 2130903069;
    /**
     * Like keyboard_theme_ids, this is set in the static block, to 2130903070, which fills the
     * slot between main_activity_array and predefined_layout_display_names.
     */
    public static final int phantom_sudden_move_event_device_list;
    public static final int predefined_layout_display_names           = 2130903071;
    public static final int predefined_layouts                        = 2130903072;
    public static final int predefined_subtypes                       = 2130903073;
    public static final int subtype_locale_displayed_in_root_locale   = 2130903074;
    public static final int subtype_locale_exception_keys             = 2130903075;
    public static final int touch_position_correction_data_default    = 2130903076;
    public static final int touch_position_correction_data_holo       = 2130903077;
    /**
     * The vertex_emoji_eight ids run consecutively from 2130903078 to 2130903084.
     */
    public static final int vertex_emoji_eight_activity               = 2130903078;
    public static final int vertex_emoji_eight_animals_nature         = 2130903079;
    public static final int vertex_emoji_eight_food_drink            = 2130903080;
    public static final int vertex_emoji_eight_objects               = 2130903081;
    public static final int vertex_emoji_eight_smiley_people          = 2130903082;
    public static final int vertex_emoji_eight_symbols               = 2130903083;
    public static final int vertex_emoji_eight_travel_places         = 2130903084;
    public static final int vertex_emoji_flags                        = 2130903085;

    static {
        // Each blank final must be assigned exactly once here, and compilation fails if either
        // assignment is removed.
        keyboard_theme_ids = 2130903063;
        phantom_sudden_move_event_device_list = 2130903070;
    }
}
