/*
 * Adapts a list of WorldEntry objects for an AdapterView, one row per world showing its display
 * name, formatted date and icon. setWorlds sorts the given list in place and then reverses it, so
 * rows appear in the reverse of WorldEntry's natural order. getView reuses recycled rows through a
 * holder kept in the view's tag and loads each icon with Fresco.
 */
package com.talderex.isometricviewer;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galvavio.mincbuilding.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class WorldListAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy; setWorlds reorders it in place, so the caller
     * sees the new order too.
     */
    private ArrayList<WorldEntry> worlds;

    public WorldListAdapter(ArrayList<WorldEntry> worlds){
        setWorlds(worlds);
    }

    public void setWorlds(ArrayList<WorldEntry> worlds){
        this.worlds = worlds;
        // Sorting by natural order and then reversing gives descending order, e.g. entries
        // comparing as A < B < C end up as C, B, A.
        Collections.sort(this.worlds);
        Collections.reverse(this.worlds);
    }

    @Override
    public int getCount() {
        return worlds != null ? worlds.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return worlds.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so they change whenever setWorlds reorders the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorldViewHolder holder;

        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and cached in the tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new WorldViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_world, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.world_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.world_date);
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.world_icon);
            convertView.setTag(holder);
        } else {
            holder = (WorldViewHolder) convertView.getTag();
        }

        WorldEntry world = worlds.get(position);

        if (world != null) {
            holder.nameView.setText(world.getDisplayName());
            holder.dateView.setText(world.getFormattedDate());
            // The world_ic drawable is shown until the icon has loaded.
            holder.iconView.getHierarchy().setPlaceholderImage(R.drawable.world_ic);
            // The icon path is a plain file path, so it is made a file URI with its characters
            // escaped. The image is decoded downsampled to about 256 by 144.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(world.getIconPath())))
                    .setResizeOptions(new ResizeOptions(256, 144))
                    .build();

            // Passing the old controller lets Fresco reuse it for the recycled row rather than
            // build a new one each time getView runs.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.iconView.getController())
                    .setImageRequest(request)
                    .build();
            holder.iconView.setController(controller);
        }

        return convertView;
    }

    private static class WorldViewHolder {
        TextView nameView;
        TextView dateView;
        SimpleDraweeView iconView;
    }
}
