/* Stand-in for the two-way grid library (not served here), built on the platform GridView. */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {
    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
