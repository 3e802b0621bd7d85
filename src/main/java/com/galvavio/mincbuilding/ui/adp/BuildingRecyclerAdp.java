/*
 * Recycler version of the building list: the base adapter inflates the layout from getLayoutId,
 * builds a ViewHolder through onCreateViewHolder and calls onBindViewHolder with each Building.
 * Each row shows either a native ad or a building card, chosen by isAd, and tapping a card's eye
 * button reports that Building to the Callback passed to the constructor.
 */
package com.galvavio.mincbuilding.ui.adp;

import android.content.Context;
import android.net.Uri;
import android.view.View;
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
import com.galvavio.mincbuilding.ui.base.BaseHolder;
import com.galvavio.mincbuilding.ui.base.BaseRecyclerViewAdapter;

public class BuildingRecyclerAdp extends BaseRecyclerViewAdapter<Building, BuildingRecyclerAdp.ViewHolder> {

    public interface Callback {
        void clickSee(Building building);
    }

    /**
     * May be null, in which case eye-button taps are ignored.
     */
    private Callback callback;

    public BuildingRecyclerAdp(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Looks up every child view once when the row is created, so each bind only assigns values.
     */
    class ViewHolder extends BaseHolder {
        private ConstraintLayout adp_item_layout;
        private SimpleDraweeView adp_building_img;
        private ImageButton eye_btn;
        private UnifiedNativeAdView apt_home_item_ad;
        private ConstraintLayout adp_home_ad_layout;
        private TextView adp_home_name_ad;
        private MediaView adp_home_image_ad;

        public ViewHolder(View itemView) {
            super(itemView);
            adp_item_layout = (ConstraintLayout) itemView.findViewById(R.id.adp_item_layout);
            adp_building_img = (SimpleDraweeView) itemView.findViewById(R.id.adp_building_img);
            eye_btn = (ImageButton) itemView.findViewById(R.id.eye_btn);
            apt_home_item_ad = itemView.findViewById(R.id.apt_home_item_ad);
            adp_home_ad_layout = itemView.findViewById(R.id.adp_home_ad_layout);
            adp_home_name_ad = itemView.findViewById(R.id.adp_home_name_ad);
            adp_home_image_ad = itemView.findViewById(R.id.adp_home_image_ad);
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Building model, int position) {
        // Holders are reused across items, so both branches set both visibilities to undo the
        // previous item's state.
        if (model.isAd()) {
            holder.adp_item_layout.setVisibility(View.GONE);
            holder.apt_home_item_ad.setVisibility(View.VISIBLE);
            // The headline, media and click views are registered before setNativeAd, and the ad's
            // media content is set on the MediaView directly, so its image or video appears in
            // that view.
            holder.apt_home_item_ad.setHeadlineView(holder.adp_home_name_ad);
            holder.adp_home_image_ad.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.apt_home_item_ad.setMediaView(holder.adp_home_image_ad);
            holder.apt_home_item_ad.setCallToActionView(holder.adp_home_ad_layout);
            UnifiedNativeAd unifiedNativeAd = model.getUnifiedNativeAd();
            TextView headView = (TextView) holder.apt_home_item_ad.getHeadlineView();
            headView.setText(unifiedNativeAd.getHeadline());
            holder.adp_home_image_ad.setMediaContent(unifiedNativeAd.getMediaContent());
            holder.apt_home_item_ad.setNativeAd(unifiedNativeAd);
        } else {
            holder.apt_home_item_ad.setVisibility(View.GONE);
            holder.adp_item_layout.setVisibility(View.VISIBLE);
            // DataSource.getImageRes turns the item's image value into a URI string, which the
            // drawee view then loads.
            holder.adp_building_img.setImageURI(Uri.parse(DataSource.getImageRes(getItem(position).getImage())));
            // The position is read back from the tag at click time; if the holder is rebound from
            // position 2 to 7, both the tag and the reported item change to 7.
            holder.eye_btn.setTag(position);
            holder.eye_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (callback != null) {
                        callback.clickSee(getItem(tag));
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adp_building;
    }
}
