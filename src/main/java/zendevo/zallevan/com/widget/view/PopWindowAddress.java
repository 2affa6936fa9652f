/*
 * Shows three wheels for picking a province, city and district from the region tree loaded by
 * JsonRegionHandler. The lists behind the wheels are refilled top-down: showCities takes the
 * children of the picked province and calls showDistricts, which takes the children of the picked
 * city. Wheel changes come back through onChanged. The mFilling flag stops refills started from
 * code from feeding back into themselves. The confirm button reports the current picks through the
 * callback.
 */
package zendevo.zallevan.com.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.zallevan.zendevo.R;

import zendevo.zallevan.com.data.bean.JsonRegionHandler;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.widget.adapter.WheelViewAdapter;
import zendevo.zallevan.com.widget.listener.OnWheelChangedListener;

/**
 * 省市区选择弹窗
 * <br>
 * Three wheels, province, city and district, from JsonRegionHandler's tree: turning a wheel
 * fills the wheels right of it with the picked region's children, from their first item. The
 * wheels are filled once the tree is loaded, at the regions given to setDefaultDatas if any.
 * 确定 hands the callback the three names joined without separator and the three codes.
 */
public class PopWindowAddress extends PopupWindow implements OnWheelChangedListener {
    private final Context mContext;
    private final AddressOkCallback mCallback;
    private final WheelView wv_province;
    private final WheelView wv_city;
    private final WheelView wv_district;
    /**
     * Each list is what its wheel's adapter shows, so a wheel's current item indexes straight into
     * it.
     */
    private List<JsonRegionHandler.Region> mProvinces = new ArrayList<>();
    private List<JsonRegionHandler.Region> mCities = new ArrayList<>();
    private List<JsonRegionHandler.Region> mDistricts = new ArrayList<>();
    /**
     * Codes to pick once the tree is there; a null code picks the first item.
     */
    private String mDefaultProvinceId, mDefaultCityId, mDefaultDistrictId;
    /** Set while the wheels are filled from code, so their changes do not refill them again. */
    private boolean mFilling;

    /**
     * 地址选择确定回调
     */
    public interface AddressOkCallback {
        void onAddressOkClick(String address, String provinceId, String cityId, String districtId);
    }

    public PopWindowAddress(Context context, AddressOkCallback callback) {
        super(context);
        mContext = context;
        mCallback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_address, null);
        // The caller sizes the popup to its content; the content takes the screen's width.
        view.setMinimumWidth(ToolUtils.getScreenWidth());
        setContentView(view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        wv_province = (WheelView) view.findViewById(R.id.wv_province);
        wv_city = (WheelView) view.findViewById(R.id.wv_city);
        wv_district = (WheelView) view.findViewById(R.id.wv_district);
        // No listener on the district wheel: nothing depends on its pick until confirm reads it.
        wv_province.addChangingListener(this);
        wv_city.addChangingListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // The wheels get their adapters only from fillDefaults, so until this callback hands over
        // the provinces they stay empty.
        JsonRegionHandler.getInstance().whenLoaded(new Runnable() {
            @Override
            public void run() {
                mProvinces = JsonRegionHandler.getInstance().getDataList();
                fillDefaults();
            }
        });
    }

    /**
     * Picks the regions of these codes (the first item where a code is not found).
     */
    public void setDefaultDatas(String provinceId, String cityId, String districtId) {
        mDefaultProvinceId = provinceId;
        mDefaultCityId = cityId;
        mDefaultDistrictId = districtId;
        // If the tree is not loaded yet, mProvinces is empty and fillDefaults does nothing; the
        // stored codes are used when the load callback runs it.
        fillDefaults();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Asks again for a tree that failed to load.
        JsonRegionHandler.getInstance().getDataList();
        super.showAsDropDown(anchor);
    }

    private static int indexOf(List<JsonRegionHandler.Region> regions, String id) {
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).id.equals(id)) {
                return i;
            }
        }
        // No match, including a null code, gives the first item rather than -1.
        return 0;
    }

    private void fillDefaults() {
        if (mProvinces.isEmpty()) {
            return;
        }
        mFilling = true;
        wv_province.setViewAdapter(new RegionAdapter(mProvinces));
        wv_province.setCurrentItem(indexOf(mProvinces, mDefaultProvinceId));
        // The order matters: showCities fills the cities of the picked province and resets the
        // city wheel to 0, so the default city is picked after it; then showDistricts rebuilds the
        // districts for that city before the default district is picked. With codes for the third
        // province and its second city, the city wheel first shows province 3's cities at item 0,
        // then moves to item 1, and the districts are rebuilt from city 1.
        showCities();
        wv_city.setCurrentItem(indexOf(mCities, mDefaultCityId));
        showDistricts();
        wv_district.setCurrentItem(indexOf(mDistricts, mDefaultDistrictId));
        mFilling = false;
    }

    private static List<JsonRegionHandler.Region> childrenAt(List<JsonRegionHandler.Region> regions, int index) {
        // An index past the end, as on an empty list, gives an empty list so the next wheel shows
        // nothing.
        return index < regions.size() ? regions.get(index).children : new ArrayList<JsonRegionHandler.Region>();
    }

    private void showCities() {
        mCities = childrenAt(mProvinces, wv_province.getCurrentItem());
        wv_city.setViewAdapter(new RegionAdapter(mCities));
        wv_city.setCurrentItem(0);
        showDistricts();
    }

    private void showDistricts() {
        mDistricts = childrenAt(mCities, wv_city.getCurrentItem());
        wv_district.setViewAdapter(new RegionAdapter(mDistricts));
        wv_district.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (mFilling) {
            return;
        }
        // Set during the refill so the child wheels' reset to item 0 does not start another
        // refill.
        mFilling = true;
        if (wheel == wv_province) {
            showCities();
        } else if (wheel == wv_city) {
            showDistricts();
        }
        mFilling = false;
    }

    private static JsonRegionHandler.Region at(List<JsonRegionHandler.Region> regions, int index) {
        // Null where the wheel's list is empty, as for a province with no cities.
        return index < regions.size() ? regions.get(index) : null;
    }

    private void confirm() {
        JsonRegionHandler.Region province = at(mProvinces, wv_province.getCurrentItem());
        if (province == null) {
            // Nothing loaded to pick from.
            dismiss();
            return;
        }
        JsonRegionHandler.Region city = at(mCities, wv_city.getCurrentItem());
        JsonRegionHandler.Region district = at(mDistricts, wv_district.getCurrentItem());
        // Names are joined as they are, e.g. "A" + "B" + "C" gives "ABC"; a missing city or
        // district adds nothing and its code is sent as an empty string.
        String address = province.name + (city != null ? city.name : "") + (district != null ? district.name : "");
        if (mCallback != null) {
            mCallback.onAddressOkClick(address, province.id, city != null ? city.id : "", district != null ? district.id : "");
        }
    }

    /**
     * 地区名称的滚轮适配器
     */
    private class RegionAdapter implements WheelViewAdapter {
        private final List<JsonRegionHandler.Region> regions;

        RegionAdapter(List<JsonRegionHandler.Region> regions) {
            this.regions = regions;
        }

        @Override
        public int getItemsCount() {
            return regions.size();
        }

        private TextView textView(View convertView) {
            if (convertView instanceof TextView) {
                return (TextView) convertView;
            }
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(mContext.getResources().getColor(R.color.black_normal));
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtils.dp2px(40)));
            tv.setHeight(ToolUtils.dp2px(40));
            return tv;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = textView(convertView);
            tv.setText(regions.get(index).name);
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            TextView tv = textView(convertView);
            tv.setText("");
            return tv;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
