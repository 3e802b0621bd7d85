/*
 * Loads buildings.json from the assets once, parses it into a static JSONObject cache and serves
 * it as tab titles and pages of buildings. The root object maps each title to an array of building
 * objects. The async loaders fill the cache on the calling thread, then build the list in an
 * AsyncTask and pass it to the callback on the main thread. Building pages are LIMIT-sized slices
 * with an ad item from AdTools inserted at a random position. Each title's preview image is named
 * after the id of one randomly chosen building in its array.
 */
package com.galvavio.mincbuilding.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.galvavio.mincbuilding.mode.Building;
import com.galvavio.mincbuilding.mode.Title;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data Source utils.
 * <p>
 * 因为数据量不大，可以在内存中放缓存
 * <p>
 */
public class DataSource {

    /**
     * Parsed root of buildings.json; once set it is never reloaded, and every lookup reads from
     * it. Each key is a tab title and maps to an array of building objects carrying an id, a name
     * and integer layout fields.
     */
    private static JSONObject cacheBuilding;
    /**
     * Number of buildings per page, used by listBuildingWithTitle to slice a title's array.
     */
    public static final int LIMIT = 10;

    //建筑源文件
    private static final String BUILDING_SOURCE_PATH = "buildings.json";
    //选项卡的预览图文路径
    public static final String IMAGE_RES = "asset:///image";

    public interface ListTitleCallback {
        void callback(List<Title> list);
    }

    public interface ListBuildingCallback {
        void callback(List<Building> list);
    }

    /**
     * Parses the asset on the calling thread first, so a JSON error returns before any task starts
     * and the callback is then never invoked; only the listing runs in the background.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadTitlesAsync(final Context ctx,
                                       final ListTitleCallback callback) {
        try {
            getRootJSON(ctx);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AsyncTask<Void, Integer, List<Title>> task = new AsyncTask<Void, Integer, List<Title>>() {
            @Override
            protected List<Title> doInBackground(Void... params) {
                return listTabTitles(ctx);
            }

            @Override
            protected void onPostExecute(List<Title> result) {
                callback.callback(result);
            }
        };
        task.execute();
    }

    /**
     * Same flow as loadTitlesAsync, for one 1-based page of the given title.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadBuildingAsync(final Context ctx, final String title, final int page,
                                         final ListBuildingCallback callback) {
        try {
            getRootJSON(ctx);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AsyncTask<Void, Integer, List<Building>> task = new AsyncTask<Void, Integer, List<Building>>() {

            @Override
            protected List<Building> doInBackground(Void... params) {
                List<Building> list = listBuildingWithTitle(ctx, title, page);
                Building adItem = AdTools.getInstance().getAdNativeModel(Building.class);
                // Only a non-empty page gets the ad item. getRandom(0, size) can return size,
                // which appends it, so with 10 buildings the ad lands at any index from 0 to 10.
                if(adItem != null && list.size() > 0) {
                    list.add(Tools.getRandom(0, list.size()), adItem);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Building> result) {
                callback.callback(result);
            }
        };
        task.execute();
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream getBuildZip(Activity activity, String build) throws IOException {
        return activity.getAssets().open("array/" + build+ ".zip");
    }

    public static String getImageRes(String image) {
        return IMAGE_RES + "/" + image;
    }

    //获得建筑列表
    private static JSONObject getRootJSON(Context context) throws JSONException {
        // Later calls reuse the cache, so only the first call reads the asset.
        if (cacheBuilding != null) {
            return cacheBuilding;
        }
        final String text = readAssets(context.getAssets(), BUILDING_SOURCE_PATH);
        // A failed read is not cached, so the next call tries the asset again.
        if (text == null) {
            return null;
        }
        cacheBuilding = new JSONObject(text);
        return cacheBuilding;
    }

    //根据选项卡获取建筑
    public static List<Building> listBuildingWithTitle(Context ctx, String title, int page) {
        List<Building> list = new ArrayList<>();
        try {
            JSONArray items = findWithTitle(title, getRootJSON(ctx));
            JSONObject object;
            // Pages are 1-based: page 2 gives start 10 and end 20. With 15 items, end is clamped
            // to 15 and 5 buildings come back; page 3 starts at 20 and returns the empty list.
            int start = (page - 1) * LIMIT;
            if (items.length() <= start) {
                return list;
            }
            int end = start + LIMIT;
            if (end > items.length()) {
                end = items.length();
            }
            for (int i = start; i < end; i++) {
                object = items.getJSONObject(i);
                Building building = new Building();
                building.setName(object.optString("name"));
                building.setId(object.optString("id"));
                building.setBottomY(object.optInt("bottomY"));
                building.setTopY(object.optInt("topY"));
                building.setChunksOnX(object.optInt("chunksOnX"));
                building.setChunksOnY(object.optInt("chunksOnY"));
                building.setWorldTop(object.optInt("worldTop"));
                list.add(building);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    //获得所有的选项卡
    public static List<Title> listTabTitles(Context ctx) {
        List<Title> list = new ArrayList<>();
        try {
            JSONObject rootObj = getRootJSON(ctx);
            Iterator<String> titlesIt = rootObj.keys();
            JSONObject itemObj;
            String titleStr;
            JSONArray buildArr;
            while (titlesIt.hasNext()) {
                titleStr = titlesIt.next();
                buildArr = findWithTitle(titleStr, rootObj);
                // getRandom(0, length - 1) yields an index from 0 to length - 1, so any building
                // in the array can supply the preview.
                itemObj = buildArr.optJSONObject(Tools.getRandom(0, buildArr.length() - 1));
                Title title;
                title = new Title();
                title.setName(titleStr);
                // The preview file name is the chosen building's id plus ".jpeg", which
                // getImageRes later turns into an asset URI.
                title.setImage(itemObj.optString("id") + ".jpeg");
                list.add(title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null for a null root, a null title or a missing key; optJSONArray also gives null
     * when the value is not an array.
     */
    private static JSONArray findWithTitle(String title, JSONObject rootJsonObj) {
        if (rootJsonObj == null || title == null) {
            return null;
        }
        if (rootJsonObj.has(title)) {
            return rootJsonObj.optJSONArray(title);
        }
        return null;
    }

    /**
     * Linear scan that returns the index of the first item whose "id" equals id, or -1 when
     * nothing matches or either argument is null.
     */
    private static int findWithId(String id, JSONArray items) {
        if (items == null || id == null) {
            return -1;
        }
        for (int i = 0; i < items.length(); i++) {
            final JSONObject item = items.optJSONObject(i);
            final String panoId = item.optString("id");
            if (id.equals(panoId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes the bytes as
     * UTF-8. Returns null when the asset cannot be opened or read.
     */
    private static String readAssets(AssetManager assets, String path) {
        InputStream stream;
        try {
            stream = assets.open(path);
            int length = stream.available();
            byte[] data = new byte[length];
            //noinspection ResultOfMethodCallIgnored
            stream.read(data);
            stream.close();
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entries that are not JSON objects are skipped, so the list can be shorter than the array.
     */
    private static List<JSONObject> jsonArrayToList(JSONArray arr) {
        int len = arr.length();
        List<JSONObject> list = new ArrayList<>(len);
        JSONObject obj;
        for (int i = 0; i < len; i++) {
            obj = arr.optJSONObject(i);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

    /**
     * The index counts only object entries, because the array is first filtered by
     * jsonArrayToList. For [obj, 5, obj], index 1 removes the third element, and the 5 is dropped
     * from the result. An index outside the list makes List.remove throw.
     */
    public static JSONArray removeArrayWithIndex(int index, JSONArray arr) {
        List<JSONObject> jsonList = jsonArrayToList(arr);
        jsonList.remove(index);
        JSONArray newArr = new JSONArray();
        for (JSONObject jsonObj : jsonList) {
            newArr.put(jsonObj);
        }
        return newArr;
    }

}
