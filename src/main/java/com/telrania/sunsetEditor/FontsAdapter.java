/*
 * Shows font names in a list, drawing each row's text in the typeface it names, which it gets from
 * a shared FontProvider. Rows reuse recycled views, and a small holder is stored in each view's
 * tag so the text view is looked up only once per inflated row.
 */
package com.telrania.sunsetEditor;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontsAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;
    private final FontProvider fontProvider;

    public FontsAdapter(Context context, List<String> objects, FontProvider fontProvider) {
        // The resource id 0 goes to the base adapter, but the overridden getView inflates its own
        // row layout and never uses it.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String item = getItem(position);

        // The typeface is set on every bind, not only when a row is inflated, because a recycled
        // row still carries the previous item's font. Unknown or empty names get Typeface.DEFAULT.
        viewHolder.textView.setTypeface(fontProvider.getTypeface(item));
        viewHolder.textView.setText(item);

        return convertView;
    }

    private static class ViewHolder {
        TextView textView;

        ViewHolder(View view) {
            textView = view.findViewById(android.R.id.text1);
        }
    }
}
