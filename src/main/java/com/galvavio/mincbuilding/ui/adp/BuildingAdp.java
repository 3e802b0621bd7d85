/*
 * Binds a list of Building items to AdapterView rows, where each row layout holds both a native ad
 * view and a building card and shows only one of them, chosen by isAd. setDataList replaces the
 * backing list and addDataList appends to it, each then refreshing the view. Tapping a card's eye
 * button passes the Building in that row to the Callback given to the constructor.
 */
package com.galvavio.mincbuilding.ui.adp;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.tool.DataSource;

import java.util.ArrayList;
import java.util.List;

public class BuildingAdp extends BaseAdapter {
    private Context ctx;
    /**
     * Backing list read by getCount, getItem and getView; it starts empty, so an adapter used
     * before setDataList reports zero rows.
     */
    private List<Building> data = new ArrayList<>();

    /**
     * Keeps the given list object itself, so a later addDataList appends into the caller's list;
     * it must not be null because getCount calls size on it.
     */
    public void setDataList(List<Building> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addDataList(List<Building> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public interface Callback {
        void clickSee(Building building);
    }


    public BuildingAdp(Context ctx,Callback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Building getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids follow the index and are not tied to a
        // particular Building.
        return position;
    }
    private Callback callback;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and reused afterwards, so both branches below set both
        // visibilities to clear whatever the previous item left.
        if (convertView == null) {
            convertView = View.inflate(ctx.getApplicationContext(), R.layout.adp_building, null);
        }
        Building building=getItem(position);
        ConstraintLayout adp_item_layout = (ConstraintLayout) convertView.findViewById(R.id.adp_item_layout);
        UnifiedNativeAdView apt_home_item_ad = convertView.findViewById(R.id.apt_home_item_ad);
        if (building.isAd()){
            adp_item_layout.setVisibility(View.GONE);
            apt_home_item_ad.setVisibility(View.VISIBLE);
            ConstraintLayout adp_home_ad_layout = convertView.findViewById(R.id.adp_home_ad_layout);
            TextView adp_home_name_ad = convertView.findViewById(R.id.adp_home_name_ad);
            MediaView adp_home_image_ad = convertView.findViewById(R.id.adp_home_image_ad);
            adp_home_image_ad.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            // The headline, media and click views are registered on the ad view before
            // setNativeAd, so the ad's content and click handling attach to them.
            apt_home_item_ad.setHeadlineView(adp_home_name_ad);
            apt_home_item_ad.setMediaView(adp_home_image_ad);
            apt_home_item_ad.setCallToActionView(adp_home_ad_layout);
            UnifiedNativeAd unifiedNativeAd = building.getUnifiedNativeAd();
            TextView headView = (TextView) apt_home_item_ad.getHeadlineView();
            headView.setText(unifiedNativeAd.getHeadline());
            apt_home_item_ad.setNativeAd(unifiedNativeAd);
        }else {
            apt_home_item_ad.setVisibility(View.GONE);
            adp_item_layout.setVisibility(View.VISIBLE);
            SimpleDraweeView adp_building_img = (SimpleDraweeView) convertView.findViewById(R.id.adp_building_img);
            adp_building_img.setImageURI(Uri.parse(DataSource.getImageRes(getItem(position).getImage())));
            ImageButton eye_btn = (ImageButton) convertView.findViewById(R.id.eye_btn);
            // The position is stored on the button and read back at click time; when a recycled
            // row moves from position 3 to 10, the tag becomes 10 and clickSee receives item 10.
            eye_btn.setTag(position);
            eye_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    // A null callback makes the tap do nothing.
                    if (callback != null){
                        callback.clickSee(BuildingAdp.this.getItem(tag));
                    }
                }
            });
        }
        return convertView;
    }
}
