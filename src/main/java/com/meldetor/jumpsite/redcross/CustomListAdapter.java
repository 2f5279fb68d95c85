/*
 * Feeds a list view from four parallel lists that are indexed by row position: header text, body
 * text, image, and a flag that picks the header style. The header list sets the row count, so the
 * other lists must be at least as long. Each row view is inflated once, its child views are cached
 * in a holder stored as its tag, and the row is refilled on every reuse.
 */
package com.meldetor.jumpsite.redcross;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.jumpsite.emergencykit143.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {

    /**
     * Parallel to contents, subheaders and images, so index n in each one describes the same row.
     */
    private ArrayList<String> headers;
    private ArrayList<String> contents;
    private ArrayList<Boolean> subheaders;
    private ArrayList<Drawable> images;
    private LayoutInflater layoutInflater;


    public CustomListAdapter(Context aContext,  ArrayList<String> headers, ArrayList<String> contents, ArrayList<Drawable> images, ArrayList<Boolean> subheaders){
        this.headers = headers;
        this.contents = contents;
        this.subheaders = subheaders;
        this.images = images;
        layoutInflater = LayoutInflater.from(aContext);
    }
    @Override
    public int getCount() {
        // The row count comes from headers alone.
        return headers.size();
    }

    @Override
    public Object getItem(int position) {
        return headers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // three child views are looked up once.
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.customlistitem, null);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.headerView);
            holder.content = (TextView) convertView.findViewById(R.id.contentView);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is reset because a recycled row still shows the previous row's text and
        // colours.
        holder.header.setText(headers.get(position));
        // A true flag gives black text on white and false gives white on dark grey, both at 14sp.
        if(subheaders.get(position)) {
            holder.header.setBackgroundColor(Color.WHITE);
            holder.header.setTextColor(Color.BLACK);
            holder.header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            holder.header.setBackgroundColor(Color.DKGRAY);
            holder.header.setTextColor(Color.WHITE);
            holder.header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        holder.content.setText(contents.get(position));
        holder.image.setImageDrawable(images.get(position));
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView header;
        TextView content;
        ImageView image;
    }
}
