/*
 * Array adapter for navigation drawer rows. Each row is built from a NavigationItem's title and
 * optional icon, and the first row is drawn highlighted. Counts and lookups read the adapter's own
 * items array.
 */
package de.selbevia.amboss.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.selbevia.amboss.android.R;

public class NavigationDrawerAdapter extends ArrayAdapter
{
    private NavigationItem[] items;
    private Context context;

    public NavigationDrawerAdapter(Context context, NavigationItem[] items)
    {
        super(context, android.R.layout.simple_list_item_1, items);

        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // A null array gives an empty list instead of a NullPointerException.
        if (this.items == null) {
            return 0;
        }

        return this.items.length;
    }

    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    public NavigationItem getItemAt(int position)
    {
        // Position must lie in 0..length-1.
        return this.items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used, so the highlight set
        // for position 0 never carries over into another row.
        View rowView = inflater.inflate(R.layout.navigation_drawer_list_item, parent, false);

        TextView titleView = (TextView) rowView.findViewById(R.id.navigation_drawer_item_title);
        titleView.setText(this.items[position].getTitle());

        ImageView iconView = (ImageView) rowView.findViewById(R.id.navigation_drawer_item_icon);
        // An icon id of -1 means no icon: the image view is removed from the layout rather than
        // left as empty space.
        if (items[position].getIconResId() != -1) {
            iconView.setBackgroundResource(items[position].getIconResId());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // separate first and rest
        if (position == 0) {
            // first item is highlighted
            titleView.setTextColor(this.context.getResources().getColor(R.color.amboss_white));
            RelativeLayout drawerItemLayout = (RelativeLayout) rowView.findViewById(R.id.navigation_drawer_item);
            drawerItemLayout.setBackgroundColor(this.context.getResources().getColor(R.color.amboss_blue_1));
        }

        return rowView;
    }

    /**
     * Holder for one drawer entry. The constructor sets all three fields, and this adapter reads
     * only the title and the icon id; actionCode is read only through getActionCode.
     */
    public static class NavigationItem
    {
        private int actionCode = -1;
        private String title = null;
        private int iconResId = -1;

        public NavigationItem(String title, int actionCode, int iconResId)
        {
            this.actionCode = actionCode;
            this.title = title;
            this.iconResId = iconResId;
        }

        public String toString()
        {
            return this.title;
        }

        public int getActionCode()
        {
            return this.actionCode;
        }

        public String getTitle()
        {
            return this.title;
        }

        public int getIconResId()
        {
            return this.iconResId;
        }
    }
}
