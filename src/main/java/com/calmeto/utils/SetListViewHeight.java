/*
 * Sizes a ListView so that it is tall enough to show every row at once. It builds and measures
 * each adapter row, adds up their heights and the dividers, and sets the total as the layout
 * height.
 */
package com.calmeto.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SetListViewHeight
{

    public static void  setListViewHeight(ListView listView)
    {

        ListAdapter adapter = listView.getAdapter();
        if(adapter == null) return;

        int listViewHeight = 0;

        for(int i = 0; i < adapter.getCount(); i++)
        {
            View listViewItem = adapter.getView(i, null, listView);

            listViewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            listViewHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();

        // Dividers sit only between rows. For example, rows of 50, 60 and 40 px with a 2 px
        // divider give 150 + 2*2 = 154 px. Math.max keeps an empty adapter at 0.
        layoutParams.height = listViewHeight + (listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));

        listView.setLayoutParams(layoutParams);

        listView.requestLayout();

    }

}
