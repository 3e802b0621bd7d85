/*
 * Lists the buildings of one tab, given by the "title" argument, in a RecyclerView. The view is
 * built in onCreateView. loadNextPage then asks DataSource for page + 1 and appends each non-empty
 * result to the adapter. PagingScrollListener calls back into this fragment to load the next page
 * near the end and to show or hide the back-to-top button. A card's eye button reaches clickSee,
 * which opens BuildingAct.
 */
package com.galvavio.mincbuilding.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.mode.PagingScrollListener;
import com.galvavio.mincbuilding.tool.DataSource;
import com.galvavio.mincbuilding.ui.adp.BuildingRecyclerAdp;
import com.galvavio.mincbuilding.ui.base.BaseFgm;

import java.util.List;

/**
 * A tab's buildings, a page of DataSource.LIMIT at a time: the next page loads when the list
 * nears its end, and a back-to-top button shows once the first row has scrolled away.
 */
public class BuildingFgm extends BaseFgm implements PagingScrollListener.ScrollCallback, BuildingRecyclerAdp.Callback {

    private static final String ARG_TITLE = "title";

    private String title;
    /**
     * Pages loaded so far, so the first request is page 1.
     */
    private int page = 0;
    /**
     * Set while a request is out, so repeated near-end scrolls send only one request.
     */
    private boolean loading = false;
    /**
     * Set by the first empty page; after that no further request is made.
     */
    private boolean lastPage = false;
    private BuildingRecyclerAdp adapter;
    private RecyclerView list;
    private View topBtn;

    public static BuildingFgm newInstance(String title) {
        BuildingFgm fragment = new BuildingFgm();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fgm_building, container, false);
        title = getArguments().getString(ARG_TITLE);
        list = (RecyclerView) root.findViewById(R.id.building_list);
        topBtn = root.findViewById(R.id.building_top);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new BuildingRecyclerAdp(getContext(), this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new PagingScrollListener(layoutManager, this));
        topBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.scrollToPosition(0);
            }
        });
        // The first page is requested as soon as the view exists, without waiting for a scroll.
        loadNextPage();
        return root;
    }

    /**
     * One page at a time; an empty page marks the end of the tab.
     */
    private void loadNextPage() {
        if (loading || lastPage) return;
        loading = true;
        DataSource.loadBuildingAsync(getContext(), title, page + 1, new DataSource.ListBuildingCallback() {
            @Override
            public void callback(List<Building> buildings) {
                // Cleared before the isActive check, so a reply that comes after the fragment is
                // inactive does not block later loads. Because page is not advanced then, the same
                // page is asked for again.
                loading = false;
                if (!isActive()) return;
                if (buildings.isEmpty()) {
                    lastPage = true;
                    return;
                }
                // With pages 1 and 2 loaded, page is 2 and the next request is for page 3.
                page++;
                adapter.addData(buildings);
            }
        });
    }

    @Override
    public void onLeaveTop() {
        topBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNearEnd() {
        loadNextPage();
    }

    @Override
    public void onReachTop() {
        topBtn.setVisibility(View.GONE);
    }

    @Override
    public void clickSee(final Building building) {
        // BuildingAct.start needs an Activity, which comes from runWhenAttached's callback rather
        // than from the fragment itself.
        runWhenAttached(new AttachListener() {
            @Override
            public void onAttached(Activity activity) {
                BuildingAct.start(activity, building);
            }
        });
    }
}
