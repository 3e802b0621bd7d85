/*
 * Entry screen. It sets up ads, then fills a ListView with the tab titles that DataSource loads
 * asynchronously. Tapping a title adds a BuildingFgm for that tab on top of the list. The restore
 * button opens the world list in RESTORING mode.
 */
package com.galvavio.mincbuilding.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvavio.mincbuilding.R;
import com.galvavio.mincbuilding.mode.Title;
import com.galvavio.mincbuilding.tool.AdTools;
import com.galvavio.mincbuilding.tool.DataSource;
import com.galvavio.mincbuilding.ui.adp.MainAdp;
import com.talderex.isometricviewer.NumberTool;
import com.talderex.isometricviewer.WorldsListActivity;

import java.util.List;

/**
 * The start: lists the tabs of buildings.json; a tab opens its buildings over the list.
 */
public class MainAct extends AppCompatActivity {

    private MainAdp mainAdp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // Ads are set up before any list or tab is shown.
        AdTools.getInstance().init(this);

        mainAdp = new MainAdp(this);
        ListView list = (ListView) findViewById(R.id.main_list);
        list.setAdapter(mainAdp);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tab's name becomes BuildingFgm's title, which it passes to DataSource to
                // query that tab's buildings.
                openTab(mainAdp.getItem(position).getName());
            }
        });
        findViewById(R.id.main_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAct.this, WorldsListActivity.class);
                // Started without a result and without building extras; only the mode tells the
                // world list what to do.
                intent.putExtra("mode", NumberTool.mode.RESTORING);
                startActivity(intent);
            }
        });
        // The list stays empty until this callback delivers the titles.
        DataSource.loadTitlesAsync(this, new DataSource.ListTitleCallback() {
            @Override
            public void callback(List<Title> titles) {
                mainAdp.setData(titles);
            }
        });
    }

    private void openTab(String title) {
        // The fragment is added rather than replacing anything, so the list stays underneath; the
        // back-stack entry lets back remove the tab.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_root, BuildingFgm.newInstance(title))
                .addToBackStack(title)
                .commit();
    }
}
