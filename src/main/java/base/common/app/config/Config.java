package base.common.app.config;

/**
 * Names shared by the power-saving mode screens: the broadcast sent when a mode is saved, and the
 * preferences file of the stored list positions.
 */
public class Config {
    public static final String MODE_CHANGE = "com.privira.battery.action.MODE_CHANGE";
    public static final String LEFTTIMES = "left_times";
}
