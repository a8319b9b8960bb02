/*
 * Stand-in for the data-binding runtime: an ArrayList that tells its list callbacks of added and
 * replaced items.
 */
package android.databinding;

import java.util.ArrayList;

public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final ArrayList<OnListChangedCallback> mCallbacks = new ArrayList<OnListChangedCallback>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        for (OnListChangedCallback callback : new ArrayList<OnListChangedCallback>(mCallbacks)) {
            callback.onItemRangeInserted(this, size() - 1, 1);
        }
        return true;
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (OnListChangedCallback callback : new ArrayList<OnListChangedCallback>(mCallbacks)) {
            callback.onItemRangeChanged(this, index, 1);
        }
        return old;
    }
}
