// A stand-in for the support library class android.support.v4.view.PagerAdapter, written for this
// project; the real one cannot be put on a Maven class path here.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page's view to the container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes the page made by instantiateItem from the container. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Tells the pager showing this adapter to rebuild its pages. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * This is public in the support library; here only classes of this package can register an
     * observer.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
