/*
 * Finds a flag drawable by name from a currency code, returning 0 for null, empty or unmatched
 * codes.
 */
package helper;

import android.content.Context;

/**
 * 货币代码对应的国旗图：drawable 名 "flag_" + 小写代码（如 flag_usd），没有时为 0
 */
public class FlagResolver {

    public static int getFlagResId(Context context, String code) {
        if (code == null || code.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier("flag_" + code.toLowerCase(), "drawable", context.getPackageName());
    }
}
