/*
 * Shows a list of Title entries, with each row displaying the title's name and an image resolved
 * through DataSource.getImageRes; setData swaps in a new list and refreshes the view.
 */
package com.galvavio.mincbuilding.ui.adp;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Title;
import com.galvavio.mincbuilding.tool.DataSource;

import java.util.ArrayList;
import java.util.List;

public class MainAdp extends BaseAdapter {
    private Context ctx;

    public MainAdp(Context ctx) {
        this.ctx = ctx;
    }

    public void setData(List<Title> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }
    /**
     * Starts empty, so the adapter reports zero rows before setData; setData stores the given list
     * itself, and that list must not be null.
     */
    List<Title> titles=new ArrayList<>();


    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Title getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its views, and both the text and the image are overwritten for the
        // new position.
        if (convertView == null) {

            convertView = View.inflate(ctx.getApplicationContext(), R.layout.adp_main, null);
        }
        SimpleDraweeView img = (SimpleDraweeView) convertView.findViewById(R.id.adp_main_img);
        TextView name=(TextView) convertView.findViewById(R.id.adp_main_name);
        name.setText(getItem(position).getName());
        img.setImageURI(Uri.parse(DataSource.getImageRes(getItem(position).getImage())));
        return convertView;
    }
}
