package zendevo.zallevan.com.data.bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import zendevo.zallevan.com.netlib.HttpRequest;

/**
 * 省市区数据
 * <br>
 * Loads the region tree once from POST /api.php/Address/get_map (no fields) and keeps it for the
 * app's life. The reply is
 * <pre>
 * {"errno":"0","errdesc":"...","data":[
 *   {"id":"110000","name":"北京市","children":[            province
 *     {"id":"110100","name":"北京市","children":[          city
 *       {"id":"110101","name":"东城区"}, ...]}, ...]}, ...]}   district
 * </pre>
 * The ids are the codes an address stores as province, city and district; the names are what
 * it shows as province_str, city_str and district_str. A failed load is tried again at the next
 * call.
 */
public class JsonRegionHandler {
    private static JsonRegionHandler instance;
    private final List<Region> dataList = new ArrayList<>();
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean loading;

    /**
     * 地区:省、市或区
     */
    public static class Region {
        public String id;
        public String name;
        public List<Region> children = new ArrayList<>();

        public Region(JSONObject jsonObject) {
            id = jsonObject.optString("id");
            name = jsonObject.optString("name");
            JSONArray array = jsonObject.optJSONArray("children");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject child = array.optJSONObject(i);
                    if (child != null) {
                        children.add(new Region(child));
                    }
                }
            }
        }
    }

    private JsonRegionHandler() {
    }

    public static synchronized JsonRegionHandler getInstance() {
        if (instance == null) {
            instance = new JsonRegionHandler();
        }
        return instance;
    }

    /**
     * The provinces loaded so far; empty until the server's answer arrives, which this call asks
     * for when nothing is loaded or loading.
     */
    public List<Region> getDataList() {
        if (dataList.isEmpty() && !loading) {
            load();
        }
        return dataList;
    }

    /**
     * Runs r on the main thread once the tree is loaded: at once if it is, else after the load.
     */
    public void whenLoaded(Runnable r) {
        if (!dataList.isEmpty()) {
            r.run();
            return;
        }
        waiting.add(r);
        getDataList();
    }

    private void load() {
        loading = true;
        HttpRequest.getRetrofit().getMapData().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading = false;
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (!"0".equals(jsonObject.optString("errno")) || data == null) {
                        return;
                    }
                    dataList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject province = data.optJSONObject(i);
                        if (province != null) {
                            dataList.add(new Region(province));
                        }
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    return;
                }
                List<Runnable> run = new ArrayList<>(waiting);
                waiting.clear();
                for (Runnable r : run) {
                    r.run();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;
            }
        });
    }
}
