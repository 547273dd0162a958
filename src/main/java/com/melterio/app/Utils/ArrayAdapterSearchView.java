/*
 * A support SearchView with only the two standard constructors, usable from code or from XML
 * layouts.
 */
package com.melterio.app.Utils;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

public class ArrayAdapterSearchView extends SearchView {

    public ArrayAdapterSearchView(Context context) {
        super(context);
    }

    public ArrayAdapterSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
