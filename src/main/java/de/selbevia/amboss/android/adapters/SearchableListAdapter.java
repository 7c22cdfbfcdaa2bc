/*
 * List adapter over a string array that SearchFilter can narrow. Count, lookup and row views all
 * read filteredItems, while allItems stays as given, so every search starts from the full set.
 */
package de.selbevia.amboss.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.selbevia.amboss.android.R;

public class SearchableListAdapter extends ArrayAdapter implements Filterable
{
    Context context;
    String[] allItems;
    /**
     * Starts as the same array as allItems, so the whole list shows before any filtering.
     */
    String[] filteredItems;

    public SearchableListAdapter(Context context, String[] allItems)
    {
        super(context, android.R.layout.simple_list_item_1, allItems);

        this.allItems = allItems;
        this.filteredItems = allItems;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        if (this.filteredItems == null) {
            return 0;
        }

        return this.filteredItems.length;
    }

    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    public String getItemAt(int position)
    {
        return this.filteredItems[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is freshly inflated and shows only the item text, in learning_card_title.
        View rowView = inflater.inflate(R.layout.amboss_learning_card_default_list_item, parent, false);

        TextView titleView = (TextView) rowView.findViewById(R.id.learning_card_title);

        titleView.setText(this.filteredItems[position]);

        return rowView;
    }

    @Override
    public Filter getFilter()
    {
        // Each call returns a new filter; it holds only this adapter and writes its results into
        // filteredItems.
        return new SearchFilter(this);
    }
}
