/*
 * Shows a grid of apps from a list of AppSettings, one cell per entry, each with the app's name
 * and an icon that Picasso loads from the icon string. Tapping an icon opens the entry's id as a
 * URI with ACTION_VIEW. Cells are recycled through a ViewHolder kept in each view's tag, and
 * setGridData swaps the backing list and redraws the grid.
 */
package com.telrania.sunsetEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppGridViewAdapter extends ArrayAdapter<AppSettings> {
    private Context context;
    private int layoutResourceId;
    /**
     * getView and getCount read this field rather than the list passed to super, so the list given
     * to setGridData is the one the grid shows.
     */
    private ArrayList<AppSettings> appGridData = new ArrayList<AppSettings>();

    public AppGridViewAdapter(Context context, int layoutResourceId, ArrayList<AppSettings> appGridData){
        super(context, layoutResourceId, appGridData);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.appGridData = appGridData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.appNameView = convertView.findViewById(R.id.appname_textView);
            holder.appIconView = convertView.findViewById(R.id.app_icon_imageview);
            convertView.setTag(holder);
        }
        else {
            // A recycled cell already holds its ViewHolder in the tag, so the two findViewById
            // lookups run only once per inflated view.
            holder = (ViewHolder) convertView.getTag();
        }
        final AppSettings appSettings = appGridData.get(position);
        holder.appNameView.setText(appSettings.getAppName());
        Picasso.with(context).load(appSettings.getAppIconImage()).into(holder.appIconView);

        // A new listener is set on every bind, which replaces the one left by the cell's earlier
        // position, so a recycled cell opens the app of its current row.
        holder.appIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String url = appSettings.getAppId();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return appGridData.size();
    }

    static class ViewHolder{
        Button appNameView;
        ImageView appIconView;
    }

    public void setGridData(ArrayList<AppSettings> appGridData) {
        this.appGridData = appGridData;
        notifyDataSetChanged();
    }
}
