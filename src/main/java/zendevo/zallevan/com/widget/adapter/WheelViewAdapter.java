/*
 * Contract for a wheel's item source: an item count, a view for each index or an empty filler
 * view, and registration of observers told about data changes.
 */
package zendevo.zallevan.com.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter.
 */
public interface WheelViewAdapter
{
    public int getItemsCount();

    public View getItem(int index, View convertView, ViewGroup parent);

    public View getEmptyItem(View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}
