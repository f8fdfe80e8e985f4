// Stand-in for net.lucode.hackware.magicindicator.buildins.UIUtil (MagicIndicator library, not served):
// the dip-to-pixel helper the tab indicators of the editor's dialogs call.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }
}
