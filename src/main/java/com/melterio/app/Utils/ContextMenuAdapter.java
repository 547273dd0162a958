/*
 * Supplies a DialogPlus with one view per menu entry, filling the icon and the text from two
 * arrays that share an index. getCount comes from titles alone, so icons must hold at least as
 * many entries.
 */
package com.melterio.app.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melterio.app.R;

/**
 * Menu entries for a DialogPlus: titles[i] with the icon icons[i], as grid cells when grid is
 * true, else as list rows.
 */
public class ContextMenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final boolean grid;
    private final String[] titles;
    private final int[] icons;

    public ContextMenuAdapter(Context context, boolean grid, String[] titles, int[] icons) {
        this.inflater = LayoutInflater.from(context);
        this.grid = grid;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // The title serves as the item, and the position serves as its id.
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // grid is final, so a recycled view always has the layout this adapter inflates, and
            // only its icon and text need resetting.
            convertView = inflater.inflate(grid ? R.layout.context_menu_grid_item : R.layout.context_menu_list_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.context_menu_icon)).setImageResource(icons[position]);
        ((TextView) convertView.findViewById(R.id.context_menu_title)).setText(titles[position]);
        return convertView;
    }
}
