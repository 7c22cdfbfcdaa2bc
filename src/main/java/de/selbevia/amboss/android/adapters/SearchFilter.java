/*
 * Case-insensitive substring filter over a SearchableListAdapter's full item list; its matches
 * replace the adapter's filtered array.
 */
package de.selbevia.amboss.android.adapters;

import android.widget.Filter;

import java.util.ArrayList;

class SearchFilter extends Filter
{
    final SearchableListAdapter adapter;

    SearchFilter(SearchableListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults results = new FilterResults();
        ArrayList<String> filteredItems = new ArrayList<String>();

        CharSequence constraint_lc = constraint.toString().toLowerCase();

        // Each run scans allItems and keeps their order, so every new constraint starts from the
        // full list; an empty constraint matches every item, and "ab" keeps both "Cabin" and "AB
        // test".
        for (String item: adapter.allItems) {
            if (item.toLowerCase().contains(constraint_lc.toString())) {
                filteredItems.add(item);
            }
        }

        String[] items = filteredItems.toArray(new String[filteredItems.size()]);

        results.count = filteredItems.size();
        results.values = items;

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        // Android runs performFiltering off the UI thread and this method on it; only here is
        // filteredItems swapped, and the notify redraws the list with the matches.
        adapter.filteredItems = (String[]) results.values;
        adapter.notifyDataSetChanged();
    }
}
