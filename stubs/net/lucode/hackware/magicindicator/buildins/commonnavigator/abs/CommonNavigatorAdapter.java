// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
// (MagicIndicator library, not served): gives CommonNavigator its tab count, title views and indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonNavigatorAdapter {
    private final List<Runnable> mObservers = new ArrayList<>();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public final void notifyDataSetChanged() {
        for (Runnable observer : new ArrayList<>(mObservers)) {
            observer.run();
        }
    }

    /**
     * The library registers DataSetObserver objects through registerDataSetObserver, but this stub
     * keeps plain Runnables instead.
     */
    public final void registerObserver(Runnable observer) {
        mObservers.add(observer);
    }

    public final void unregisterObserver(Runnable observer) {
        mObservers.remove(observer);
    }
}
