package android.support.af.ia.util;

import com.privira.battery.util.BatteryUtils;

public class CryptoUtil {

    /**
     * Plain MD5 as 32 lowercase hex characters.
     */
    public static String MD5Encode(String s) {
        return BatteryUtils.MD5Encode(s);
    }

    /**
     * The cipher of the channel server's "msg" is not known here, so nothing is decoded. null makes
     * parseChannelData throw, and ChannelManager's catch keeps the stored channel.
     */
    public static String decrypt(String data) {
        return null;
    }
}
