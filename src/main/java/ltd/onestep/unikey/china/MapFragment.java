/*
 * Shows a Baidu map where the user picks a point, then returns its latitude and longitude to the
 * caller as a fragment result. onCreateView inflates the layout and takes a start point from the
 * base class's coordinates or else starts the Baidu location client. It then creates the geocoder
 * and suggestion search and sets up the map. The delayed current-position lookup, location fixes,
 * list rows, submitted searches and POI taps all lead to showMark, which stores currentLocation
 * and draws the single marker. Typing requests suggestions scoped to mCity, and their results
 * rebuild the list with the current position first. Save reads currentLocation, and onDestroy
 * releases the SDK objects and location updates.
 */
package ltd.onestep.unikey.china;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ltd.onestep.unikey.R;
import ltd.onestep.unikeydefault.base.BaseMapFragment;
import ltd.onestep.unikeydefault.fragment.AddFragment;
import ltd.onestep.unikeydefault.manager.ModelRecyclerAdapter;
import ltd.onestep.unikeydefault.manager.RecyclerItemViewId;

/**
 * The callbacks below share these fields: currentPoi holds the device position, currentLocation
 * the marked point that Save returns, and mCity scopes every suggestion and geocode request.
 */
public class MapFragment extends BaseMapFragment {
    private MapView mBMap;//百度地图MapView
    private BaiduMap bdMap;//百度地图对象
    private FrameLayout layoutBox;
    private RelativeLayout btnPop;
    private GeoCoder mCoder;//百度地址编码查询类
    private String mCity = "北京";//当前城市
    private MarkerOptions bMarker;//百度标记
    /**
     * Rows shown in the list; each rebuild in initList puts the current-position row at index 0,
     * ahead of the suggestions.
     */
    public List<LocalModel> datas;
    private SuggestionSearch mSuggestionSearch;//地点搜索对象
    /**
     * While true, initList creates a new list, layout manager and adapter; otherwise it reuses
     * datas and notifies the existing adapter.
     */
    private boolean isFirst = true;//首次调用加载方法
    private String currentLocationText;//当前位置名称
    /**
     * The point under the marker, assigned only in showMark; null means nothing is marked yet,
     * which Save, the delayed lookup and MyLocationListener all check.
     */
    private LatLng currentLocation;
    /**
     * Device position from the base class's stored coordinates, a Baidu fix, or the
     * LocationManager fallback in showCurrent; it can stay null when none of these succeeds.
     */
    private LatLng currentPoi;
    private LocationClient locationClient;
    private static final String TAG = "MapFragment";
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.txtSearch)
    SearchView txtSearch;
    @BindView(R.id.listview)
    RecyclerView recyclerView;

    //region 初始化
    @Override
    protected View onCreateView() {

        //布局加载
        layoutBox = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_bmap, null);
        //mapview初始化
        mBMap = layoutBox.findViewById(R.id.bmapView);
        //ButterKnife初始化
        ButterKnife.bind(this, layoutBox);
        //顶部标题工具初始化
        initTopBar();
        //获取位置
        if (mLat != mLng || mLat != 0) {
            // The condition is false only when mLat and mLng are both zero. For example, (0, 0)
            // starts the location client, while (31.2, 121.5), (5, 0) or (0, 5) are used directly.
            currentPoi = new LatLng(mLat, mLng);
        } else {
            //获取定位坐标
            initLocationOption();
        }

        //地理编码服务初始化
        mCoder = GeoCoder.newInstance();
        //地点服务初始化
        initSuggestionSearch();
        //地图初始化
        initMap(null);
        // By this point ButterKnife has filled mTopBar, txtSearch and recyclerView, which
        // initTopBar and initList rely on. The list itself is built only when the first suggestion
        // result arrives.
        return layoutBox;
    }

    /**
     * 地点搜索初始化方法（设置搜索回调）
     */
    private void initSuggestionSearch() {
        // One SuggestionSearch serves the whole screen: onQueryTextChange sends requests to it and
        // onDestroy destroys it.
        mSuggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                //回调函数代码
                if (suggestionResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<SuggestionResult.SuggestionInfo> infos = suggestionResult.getAllSuggestions();
                    // Only a successful result with at least one suggestion rebuilds the list. A
                    // successful but empty result leaves the previous rows, while an error reduces
                    // the list to the current-position row alone.
                    if (infos != null && infos.size() > 0) {
                        initList(infos);
                    }
                }else{
                    initList(null);
                }
            }
        };
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    /**
     * 定位服务初始化
     */
    private void initLocationOption() {
        //声明LocationClient类
        locationClient = new LocationClient(getActivity().getApplicationContext());
        // The client is kept so onDestroy can stop it. Its callbacks reach MyLocationListener,
        // which updates currentPoi and mCity.
        LocationClientOption option = new LocationClientOption();
        //注册监听函数
        locationClient.registerLocationListener(new MyLocationListener());
        //可选，设置定位模式，高精度、低功耗（仅网络）、仅设备
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置返回经纬度坐标类型，默认gcj02
        option.setCoorType("gcj02");
        //可选，设置发起定位请求的间隔，int类型，单位ms
        option.setScanSpan(1000);
        //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedAddress(true);
        //可选，设置是否需要地址描述
        option.setIsNeedLocationDescribe(true);
        //可选，设置是否需要设备方向结果
        option.setNeedDeviceDirect(false);
        //可选，默认false，设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setLocationNotify(true);
        //可选，默认true,定位SDK内部是一个SERVICE,并放到了独立进程，设置是否在stop的时候杀死这个进程,默认（建议）不杀死
        option.setIgnoreKillProcess(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要POI结果
        option.setIsNeedLocationPoiList(true);
        //可选，默认false,设置是否收集CRASH信息,默认收集
        option.SetIgnoreCacheException(false);
        //可选，设置是否使用gps
        option.setOpenGps(false);
        //可选，默认false，设置是否需要海拔高度信息，在卫星模式下有效
        option.setIsNeedAltitude(false);
        //开启网络定位模式，并设置定位模式
        option.setOpenAutoNotifyMode();
        //设置铺助定位模式参数
        option.setOpenAutoNotifyMode(3000, 1, 1);
        locationClient.setLocOption(option);
        // With a scan span set, fixes keep arriving at MyLocationListener after start until
        // onDestroy calls stop on this client.
        locationClient.start();
    }

    /**
     * 顶部导航条初始化
     */
    @SuppressLint("ResourceType")
    private void initTopBar() {
        //顶部栏背景
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_LOGIN_BACK));
        //获取Drawable
        TypedArray array = getContext().obtainStyledAttributes(null, ltd.onestep.unikeydefault.R.styleable.QMUITopBar, R.attr.QMUITopBarStyle, 0);
        //返回图标资源（样式属性下标3）
        int resid = array.getResourceId(ltd.onestep.unikeydefault.R.styleable.QMUITopBar_qmui_topbar_left_back_drawable_id, R.id.qmui_topbar_item_left_back);
        // Only the back-icon resource id is needed from the styled attributes, so the TypedArray
        // is recycled right after reading it.
        array.recycle();
        Drawable drawable = ContextCompat.getDrawable(getContext(), resid);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the call. The height here comes from getMinimumHeight, not the intrinsic height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        //返回按钮
        Button btnBack = mTopBar.addLeftTextButton(R.string.Back, R.id.btnBack);
        btnBack.setCompoundDrawables(drawable, null, null, null);
        btnBack.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
        btnBack.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bar_color));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();//退出碎片
            }
        });
        // Save returns only the coordinates; getcurrentAddress is the path that also adds an
        // addressName extra.
        Button btnDone = mTopBar.addRightTextButton(R.string.Save, R.id.btnDone);
        btnDone.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bar_color));
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //完成选取，返回结果数据
                Intent data = new Intent();
                // currentLocation is assigned only in showMark; with no marker yet there is no
                // point to return, so the screen stays.
                if (currentLocation == null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.LocationError), Toast.LENGTH_SHORT).show();
                    return;
                }
                data.putExtra("lat", currentLocation.latitude);
                data.putExtra("lng", currentLocation.longitude);
                // The result is stored under AddFragment's map request code before the fragment
                // pops itself, so the caller receives it on return.
                setFragmentResult(AddFragment.Companion.getREQUEST_MAP_PARMS(), data);
                popBackStack();
            }
        });
        //搜索控件初始化
        txtSearch.setIconifiedByDefault(false);
        txtSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus overlays the popup's back button on the map container, and losing
                // focus hides the keyboard and removes it again. btnPop is therefore non-null only
                // while the search view has focus.
                if (b) {
                    //获取弹出窗口
                    View pop = LayoutInflater.from(getContext()).inflate(R.layout.pop_type2, null, false);
                    //返回事件
                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //清除搜索框焦点
                            txtSearch.clearFocus();
                        }
                    };
                    //获取关闭按钮，隐藏
                    AppCompatImageButton btnClose = pop.findViewById(R.id.btnClose);
                    btnClose.setVisibility(View.GONE);
                    //获取后退按钮，显示，加载事件
                    btnPop = pop.findViewById(R.id.btnBack);
                    btnPop.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
                    // Tapping the button clears focus, which runs the else branch below and
                    // removes the button again.
                    btnPop.setOnClickListener(clickListener);
                    //设置显示位置
                    layoutBox.addView(btnPop);
                } else {
                    //隐藏软键盘
                    hideKeyBoard();
                    //隐藏弹出窗口
                    layoutBox.removeView(btnPop);
                    btnPop = null;
                }
            }
        });
        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                //搜索事件
                if (!s.isEmpty()) {
                    // Clearing focus first removes the overlay button and hides the keyboard
                    // before the geocode request goes out; an empty query sends no request.
                    txtSearch.clearFocus();
                    searchPlace(s);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.NoSearchAddress), Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the submit as handled by this listener.
                return true;
            }

            // Every text change, including clearing the field, sends a new suggestion request for
            // mCity. The results arrive in the listener set up in initSuggestionSearch.
            @Override
            public boolean onQueryTextChange(String s) {
                //触发联想搜索
                mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(mCity).keyword(s));
                return true;
            }
        });
        //去掉SearchView的下划线
        try {
            // mSearchPlate is read by reflection from the SearchView's class. If the field is
            // absent or inaccessible, the exception is printed and the plate keeps its default
            // background.
            Field field = txtSearch.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View view = (View) field.get(txtSearch);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.COLOR_TRANSPARENT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化列表页
     */
    private void initList(List<SuggestionResult.SuggestionInfo> infos) {
        if (isFirst) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }
        //加载当前位置数据
        datas.add(new LocalModel(getResources().getString(R.string.CURRENT_LOCATION),currentPoi));
        // Example: three suggestions give four rows, with index 0 the current-position row and
        // indexes 1 to 3 holding each suggestion's key and point. A null or empty list leaves only
        // row 0.
        if (infos != null && infos.size() > 0) {
            //加载处理过的数据
            for (SuggestionResult.SuggestionInfo info : infos) {
                datas.add(new LocalModel(info.getKey(), info.getPt()));
            }
        }

        if (isFirst) {
            //布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            //绑定布局管理器
            recyclerView.setLayoutManager(manager);
            // Any scroll state change hides the keyboard, so dragging the list dismisses it.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyBoard();
                }
            });
            //绑定数据适配器
            ModelRecyclerAdapter adapter = new ModelRecyclerAdapter(SearchViewHolder.class, datas);
            // Row 0 looks up the device position again through showCurrent instead of using its
            // stored point, so it can fall back to LocationManager when currentPoi is null.
            adapter.mClickListener = new ModelRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int i) {
                    //项目点击取值
                    LocalModel model = (LocalModel) o;
                    if (i == 0) {
                        //加载当前位置
                        showCurrent();
                    } else {
                        //加载选址位置
                        showMark(model.lngLocal);
                    }
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            //更新数据
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 自定义搜索函数（设置搜索后回调）
     *
     * @param place 搜索地址
     */
    private void searchPlace(String place) {
        // mCoder holds one listener at a time. This call and getcurrentAddress each replace it, so
        // the most recent registration receives results.
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                //返回地址编码结果
                if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR && geoCodeResult.getLocation() != null) {
                    // A result without a location counts as not found: a toast is shown and the
                    // marker stays where it was.
                    double lat = geoCodeResult.getLocation().latitude;
                    double lng = geoCodeResult.getLocation().longitude;
                    //地图加载位置标记
                    showMark(new LatLng(lat, lng));
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.NoThisAddress), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        };
        //注册回调
        mCoder.setOnGetGeoCodeResultListener(listener);
        //获取地理编码
        mCoder.geocode(new GeoCodeOption().city(mCity).address(place));
    }

    /**
     * 根据地址获取坐标点
     *
     * @param locationName 地址
     * @return 坐标点列表
     */
    private List<LatLng> getLatLng(String locationName) {// 地址--->经纬度:
        // Returns up to five matches from the platform Geocoder. The list is empty when no
        // Geocoder exists or the lookup throws an IOException.
        List<LatLng> address = new ArrayList<>();
        if (!Geocoder.isPresent()) {//geo不可用
            return address;
        }
        Geocoder geo = new Geocoder(getContext());
        try {
            List<Address> list = geo.getFromLocationName(locationName, 5);
            for (Address ad : list) {
                address.add(new LatLng(ad.getLatitude(), ad.getLongitude()));
            }
        } catch (IOException e) {
        }
        return address;
    }

    /**
     * 根据坐标点获取当前地址信息，并返回结果数据
     *
     * @param lngLocation 坐标点
     */
    private void getcurrentAddress(LatLng lngLocation) {
        // The reverse geocode supplies only the address text; the returned coordinates come from
        // currentLocation, not from lngLocation.
        currentLocationText = "";
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // On a null or failed result nothing is returned and the screen stays open.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    currentLocationText = reverseGeoCodeResult.getAddress();
                    //完成选取，返回结果数据
                    Intent data = new Intent();
                    //获取数据
                    data.putExtra("lat", currentLocation.latitude);
                    data.putExtra("lng", currentLocation.longitude);
                    data.putExtra("addressName", currentLocationText);
                    setFragmentResult(AddFragment.Companion.getREQUEST_MAP_PARMS(), data);
                    //退出碎片
                    popBackStack();
                }
            }
        };
        // This replaces whichever listener searchPlace registered last, so a later forward geocode
        // would reach this listener's empty handler.
        mCoder.setOnGetGeoCodeResultListener(listener);
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(lngLocation));
    }

    /**
     * 根据坐标点获取当前地址信息
     *
     * @param context     上下文
     * @param lngLocation 坐标点
     * @return 地址信息
     */
    public static String getAddress(Context context, LatLng lngLocation) {// 经纬度--->由经纬度得到地址
        // Example: an Address with lines A and B at indexes 0 and 1 yields A, a newline, then B.
        // No Geocoder, no match or an IOException yields an empty string.
        String address = "";
        if (!Geocoder.isPresent()) {//geo不可用
            return "";
        }
        Geocoder geo = new Geocoder(context);
        try {
            List<Address> list = geo.getFromLocation(lngLocation.latitude, lngLocation.longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address ad = list.get(0);
                // The loop is inclusive because getMaxAddressLineIndex returns the last index. It
                // returns -1 when there are no lines, which leaves the string empty.
                for (int i = 0; i <= ad.getMaxAddressLineIndex(); i++) {
                    address += i == 0 ? ad.getAddressLine(i) : "\n" + ad.getAddressLine(i);
                }
            }
        } catch (IOException e) {
        }
        return address;
    }

    /**
     * 百度地图初始化
     */
    private void initMap(Bundle savedInstanceState) {
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        //百度地图初始化
        bdMap = mBMap.getMap();
        //注册监听函数
        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Plain map taps are ignored; only a tap on a labelled point of interest moves the
            // marker there.
            @Override
            public void onMapClick(LatLng latLng) {
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                //标记
                showMark(mapPoi.getPosition());
                return false;
            }
        });
        //定位当前位置
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 2000 ms after setup, giving the stored coordinates or the location
                // client time to fill currentPoi. If currentPoi is still null, showCurrent falls
                // back to LocationManager. It is skipped once the screen has closed, or when a
                // point is already marked, so a point picked meanwhile stays.
                if (isAdded() && currentLocation == null) {
                    showCurrent();
                }
            }
        }, 2000);
    }
    //endregion

    //region 位置

    /**
     * 地图加载当前位置标记
     */
    public void showCurrent() {
        // A missing device position is looked up through LocationManager and cached in currentPoi,
        // so later calls reuse it until a Baidu fix replaces it.
        if (currentPoi == null) {
            //获取当前位置信息
            currentPoi = getLngAndLat(getContext());
            if (currentPoi == null) {
                Toast.makeText(getContext(), getResources().getString(R.string.LocationError), Toast.LENGTH_SHORT).show();
                Log.i(TAG, "没有获取到当前位置");
            } else {
                //地图加载到当前位置
                showMark(currentPoi);
            }
        } else {
            //地图加载到当前位置
            showMark(currentPoi);
        }
    }

    /**
     * 地图加载位置标记
     *
     * @param lngLocation 待加载标记
     */
    private void showMark(LatLng lngLocation) {
        // Assigned before drawing, because Save returns this value and both the delayed lookup and
        // MyLocationListener compare against it.
        currentLocation = lngLocation;
        //显示标记
        if (bMarker != null) {
            // clear removes every overlay on the map, and markers are the only overlays added
            // here, so one marker is shown at a time.
            bdMap.clear();
            bMarker = null;
        }
        //获取logo图标
        BitmapDescriptor locationPNG = BitmapDescriptorFactory.fromResource(R.drawable.dingwei);
        bMarker = new MarkerOptions().position(lngLocation).icon(locationPNG);
        //地图加载
        bdMap.addOverlay(bMarker);
        // The map recentres on the marked point; newLatLng changes the centre only, not the zoom.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(lngLocation);
        bdMap.setMapStatus(mapStatusUpdate);
    }

    //region GPS定位服务

    // 用于监听LocationManager的一些状态
    LocationListener locationListener = new LocationListener() {
        // Every callback is empty, so registered updates change no field. Positions are read from
        // getLastKnownLocation instead, and onDestroy removes this listener.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * 获取当前经纬度
     *
     * @param context 上下文
     * @return 当前经纬度
     */
    @SuppressLint("WrongConstant")
    private LatLng getLngAndLat(Context context) {
        // checkLocalPermission comes from the base class. Without permission the result is null,
        // and showCurrent then shows the location error toast.
        if (!checkLocalPermission()) {
            //未授予权限
            return null;
        }
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled this uses the last GPS fix, or else the network result from
        // getLngAndLatWithNetwork. With GPS disabled it registers network updates and uses the
        // last network fix, or null.
        LatLng lngLocation;
        //GPS是否可用
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//优先gps
            //通过GPS获取位置
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                lngLocation = new LatLng(latitude, longitude);
            } else {
                lngLocation = getLngAndLatWithNetwork();
            }
        } else {
            //监视地理位置变化
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            //获取网络定位
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                lngLocation = new LatLng(latitude, longitude);
            } else {
                lngLocation = null;
            }
        }
        return lngLocation;
    }

    /**
     * 获取网络定位
     *
     * @return 当前经纬度，获取失败时为null
     */
    public LatLng getLngAndLatWithNetwork() {
        // Checks permission itself, so any caller gets null without it, not only getLngAndLat.
        if (!checkLocalPermission()) {
            //未授予权限
            return null;
        }
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Stays null when the network provider has no last known location.
        LatLng lngLocation = null;
        //监视地理位置变化
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        //获取网络定位
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            lngLocation = new LatLng(latitude, longitude);
        }
        return lngLocation;
    }
    //endregion
    //endregion

    //region override

    /**
     * 返回结果处理函数
     *
     * @param activity    当前活动的Activity
     * @param requestCode 返回请求代码
     * @param resultCode  返回状态代码
     * @param data        返回的数据
     * @return true 事件被处理;false 事件没被处理，向下传递
     */
    @Override
    public boolean onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // LOCATION_PERMISSION_REQUEST_CODE comes from the base class. A cancelled result there
        // marks the return from the settings screen, so showCurrent tries the lookup again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            //设置界面返回
            showCurrent();
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("SiteMapFragment", "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView follows the fragment's resume and pause; the null check covers the case
        // where the view was never created.
        if (mBMap != null) {
            mBMap.onResume();
        }
        Log.i("SiteMapFragment", "onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("SiteMapFragment", "onDetach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("SiteMapFragment", "onAttach");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBMap != null) {
            // Pauses the map together with the fragment, mirroring onResume.
            mBMap.onPause();
        }
        Log.i("SiteMapFragment", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover teardown when onCreateView never ran. The map view, geocoder,
        // suggestion search, location client and location updates are each released once, in
        // this order.
        if (mBMap != null) {
            mBMap.onDestroy();
        }
        Log.i("SiteMapFragment", "onDestroy");
        if (mCoder != null) {
            mCoder.destroy();
        }
        Log.i(TAG, "bMap GeoCoder onDestroy");
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        Log.i(TAG, "SuggestionSearch onDestroy");
        if (locationClient != null) {
            locationClient.stop();
        }
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("SiteMapFragment", "onDestroyView");
    }

    @Override
    protected boolean canDragBack() {
        return true;
    }
    //endregion

    @RecyclerItemViewId(R.layout.item_search)
    public static class SearchViewHolder extends ModelRecyclerAdapter.ModelViewHolder<LocalModel> {
        /**
         * initList passes this class to ModelRecyclerAdapter, which creates one holder per row;
         * its views are filled through MapFragment$SearchViewHolder_ViewBinding.
         */
        public SearchViewHolder(View itemView) {
            super(itemView);
        }

        @BindView(R.id.imgIcon)
        AppCompatImageView imageView;
        @BindView(R.id.lblInfo)
        QMUIFontFitTextView lblInfo;
        public LocalModel item;
        public int position;

        @Override
        public void convert(LocalModel model, ModelRecyclerAdapter adapter, Context context, int position) {
            this.position = position;
            item = model;
            lblInfo.setText(model.strLocalName);
            // Position 0 gets the current-position icon, matching the row initList always adds
            // first; every other row gets the search-result icon.
            if (position == 0) {
                imageView.setImageResource(R.drawable.head_current);
            } else {
                imageView.setImageResource(R.drawable.head_ann);
            }
            // The click listener is attached again on every convert and captures this row's model
            // and position, so a reused view reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.mClickListener != null) {
                        adapter.mClickListener.onItemClick(model, position);
                    }
                }
            });
        }

        @Override
        public void reset() {
        }
    }

    /**
     * 实现实位置监听
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //打印返回结果
            int result = location.getLocType();
            Log.i(TAG, result + "-bMap Location errorCode");
            // Only GPS (61), network (161) and offline (66) results are fixes; others are failures.
            if (result != 61 && result != 161 && result != 66) {
                return;
            }
            //获取经纬度
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Each fix overwrites currentPoi. The marker follows it only while it shows the device
            // position, so a point the user picked from the list, a search or a POI tap stays.
            // mCity, which scopes later suggestion and geocode requests, is updated from a fix
            // that has a city.
            LatLng last = currentPoi;
            currentPoi = new LatLng(latitude, longitude);
            //标记定位
            if (currentLocation == null || currentLocation == last) {
                showMark(currentPoi);
            }
            // A fix without a city leaves mCity unchanged, so the default city stays in use until
            // a fix supplies one.
            if (location.getCity() != null) {
                mCity = location.getCity();
            }
        }
    }

}
