/*
 * Shows a list of plain strings, one per row, using the searchlistitem layout. A row is inflated
 * only when the ListView passes no convertView. A BrandListViewCache is then stored as that view's
 * tag, and later calls read it back from the tag. The text itself is set through a direct lookup
 * of R.id.name on the row.
 */
package com.taltato.adapter.viewadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltato.activity.R;
import com.taltato.adapter.viewcache.BrandListViewCache;
import com.taltato.context.ContextApplication;

import java.util.List;

public class SearchListItemAdapter extends ArrayAdapter<String>
{

    public ContextApplication app;

    /**
     * Constructor
     * 
     * @param activity
     * @param newsList
     */
    public SearchListItemAdapter(Activity activity, List<String> newsList)
    {
        super(activity, 0, newsList);
        app = (ContextApplication) activity.getApplication();
    }

    /**
     * Create view for an item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A failure, such as getItem with a position past the end, is swallowed, and convertView
        // is returned in its current state.
        try
        {

            BrandListViewCache viewCache;
            // On a row's first use it is inflated and tagged. A recycled row already carries its
            // cache in the tag.
            if (convertView == null)
            {
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.searchlistitem, null);
                viewCache = new BrandListViewCache(convertView);
                convertView.setTag(viewCache);
            }
            else
            {
                viewCache = (BrandListViewCache) convertView.getTag();
            }

            // The text goes on the row's R.id.name view, which is looked up again on every call.
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(this.getItem(position));

        }
        catch (Exception e)
        {
        }
        return convertView;
    }

}
