/*
 * Shows up to nine saved password entries as round icons with name labels inside locationBox,
 * ordered nearest first by great-circle distance from coordinates kept on the QDApplication
 * singleton. onResume reads a location through LocationManager and, if the permission check
 * passes, calls initList. initList queries DataHelper with the current text and category filters,
 * sorts the result, removes the previously drawn views and lays the new ones out in rows of three
 * that stack upward from imgUser. The registered locationListener keeps the stored coordinates
 * current until onPause removes it, but redraws nothing itself. Without a location permission,
 * initList asks for both, and onRequestPermissionsResult rebuilds once either is granted; tapping
 * an icon opens AddFragment on that entry.
 */
package ltd.onestep.unikeydefault.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.AnimView;
import ltd.onestep.unikeydefault.base.BaseFragment;
import ltd.onestep.unikeydefault.base.DataHelper;
import ltd.onestep.unikeydefault.base.PasswordModel;
import ltd.onestep.unikeydefault.base.QDApplication;

public class LocationFragment extends BaseFragment {
    /**
     * Request code used both by initList's requestPermissions and by checkLocalPermission's
     * ActivityCompat call; onRequestPermissionsResult rebuilds only for this code.
     */
    public static int LOCATION_PERMISSION_REQUEST_CODE=101;
    private static final String TAG = LocationFragment.class.getSimpleName();
    @BindView(R.id.animBack)
    AnimView animView;
    @BindView(R.id.locationBox)
    RelativeLayout locationBox;
    /**
     * Entries in the order they are drawn; each icon's tag is its index here, so this list is only
     * refilled together with the views in initList.
     */
    public List<PasswordModel> datas;
    /**
     * These two lists hold the icons and labels added to locationBox by the last initList, so the
     * next call can remove exactly those and leave the layout's own views, such as imgUser, in
     * place.
     */
    public List<AppCompatImageView> arrImages;
    public List<AppCompatTextView> arrText;
    public int currentCategoryType = DataHelper.PasswordType.Base;
    public String currentLike = "";
    private double DEF_PI180 = 0.01745329252; // PI/180.0
    /**
     * Given in metres, so getDistance returns metres and the sort in initList compares metres.
     */
    private double DEF_R = 6370693.5; // radius of earth

    @Override
    protected View onCreateView() {
        FrameLayout root = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_location, null);
        // Binding must happen before initList, which adds views to locationBox.
        ButterKnife.bind(this, root);
        Log.i(TAG,"执行onCreateView");
        // onResume may call initList again right after this; that second call removes these views
        // before drawing anew.
        initList();
        return root;
    }
    @Override
    protected boolean canDragBack() {
        return false;
    }
    /**
     * Sets the text filter that getLocationPassword receives and redraws at once.
     */
    public void changeLike(String newLike){
        currentLike=newLike;
        initList();
    }
    /**
     * Sets the category type passed to getLocationPassword and redraws at once.
     */
    public void changeFilter(int filterType) {
        this.currentCategoryType = filterType;
        initList();
    }
    //根据距离水平垂直排列
    public void initList(){
        // Rebuilds the icons from scratch. If neither location permission is granted, it draws
        // nothing and this fragment requests them instead, so the answer comes back to it.
        if(!checkLocalPermission(getContext(),null)){
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},LOCATION_PERMISSION_REQUEST_CODE);
            return;
        }
        // datas is null only before the first build; later builds empty it and take the old views
        // out of locationBox first, so icons never pile up.
        boolean isNew=datas==null;
        if(isNew) {
            datas= new ArrayList<>();
        }else{
            datas.clear();
            //清除之前添加的view
            if(arrImages!=null){
                for (AppCompatImageView img:arrImages) {
                    locationBox.removeView(img);
                }
                arrImages.clear();
                for (AppCompatTextView txt:arrText) {
                    locationBox.removeView(txt);
                }
                arrText.clear();
            }
        }
        final QDApplication application=QDApplication.getInstance();

        // datas was emptied above, so after addAll it holds only this query's result.
        List<PasswordModel> models= DataHelper.getInstance().getLocationPassword(getContext(),currentLike, currentCategoryType);
        datas.addAll(models);
        // Sorts nearest first by distance in metres from the stored coordinates, recomputing both
        // distances on every comparison. The int cast of d1-d2 truncates, so gaps under one metre
        // give 0 and fall back to comparing the doubles: d1=1500.7 and d2=1500.2 give d3=0, then
        // 1, putting o2 first.
        Collections.sort(datas, new Comparator<PasswordModel>() {
            @Override
            public int compare(PasswordModel o1, PasswordModel o2) {
                double d1=getDistance(application.doubleLon,application.doubleLat,o1.doubleLongitude,o1.doubleLatitude);
                double d2=getDistance(application.doubleLon,application.doubleLat,o2.doubleLongitude,o2.doubleLatitude);
                int d3=(int)(d1-d2);
                if(d3==0){
                    if(d1>d2){
                        return 1;
                    }
                    else if(d1<d2){
                        return -1;
                    }
                    else{
                        return 0;
                    }
                }
                else {
                    return d3;
                }
            }
        });
        arrImages=new ArrayList<>();
        arrText=new ArrayList<>();
        int i = 0;
        int length = datas.size();
        // Sibling ids let RelativeLayout rules point at earlier icons; with nine ids the loop
        // draws at most nine entries, three rows of three, however many datas holds.
        int[] ids=new int[]{R.id.imgLocation0,R.id.imgLocation1,R.id.imgLocation2,R.id.imgLocation3,R.id.imgLocation4,R.id.imgLocation5,R.id.imgLocation6,R.id.imgLocation7,R.id.imgLocation8};
        RelativeLayout.LayoutParams layoutText;
        // lastCenter is the first icon of the current row, set once its i%3==0 icon is drawn;
        // lastRight is the third icon of the last full row and anchors the next row vertically.
        QMUIRadiusImageView lastCenter=null;
        QMUIRadiusImageView lastRight=null;
        while (i < length && i<ids.length) {
            final PasswordModel user = datas.get(i);
            QMUIRadiusImageView imgColorFul = new QMUIRadiusImageView(getContext());
            imgColorFul.setId(ids[i]);
            imgColorFul.setCircle(true);
            bindSVGImage(user.strIcon,imgColorFul,getContext(),user.intCategoryID);
            final RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(
                    QMUIDisplayHelper.dp2px(getContext(),48),
                    QMUIDisplayHelper.dp2px(getContext(),48)
            );
            layoutText=new RelativeLayout.LayoutParams(
                    QMUIDisplayHelper.dp2px(getContext(),80),
                    QMUIDisplayHelper.dp2px(getContext(),32)
            );
            // Bottom margin in dp: a row's middle icon gets 96 and its side icons 64, lifting the
            // middle one 32dp above its neighbours.
            int bottom=80;//默认底部距离,每隔3个设置底部距离
            int rowStart=i-i%3;//当前排第一个的序号
            int rowCount=length-rowStart;//当前排剩余个数
            // rowCount counts entries from this row's start to the end, so it can exceed 3; below
            // 3 marks a short last row. With five entries, i=3 and i=4 give rowStart=3 and
            // rowCount=2 and take the two-icon branch; with four entries, i=3 gets rowCount=1 and
            // is centred.
            if(((rowStart+3)>=length || (rowStart+3)>=9) && rowCount<3) { //最后一排不足3个
                Log.d("location",i+"rule:center");
                if(rowCount==1){//最后一排只有一个 居中
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    layoutText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    bottom=96;
                }else{
                    if(i%3==0){//靠右
                        layoutParams.addRule(RelativeLayout.END_OF, R.id.imgUser);
                        layoutText.addRule(RelativeLayout.END_OF, R.id.imgUser);
                        // Icon width is 48dp and label width 80dp, so icon margin 10 and label
                        // margin -6 both put their centres 34dp past imgUser's end edge, keeping
                        // the label centred under its icon; the left-side case mirrors this.
                        layoutParams.leftMargin=QMUIDisplayHelper.dp2px(getContext(),10);
                        layoutText.leftMargin=QMUIDisplayHelper.dp2px(getContext(),-6);
                        Log.d("location",i+"margin:right");
                    }else{//靠左
                        layoutParams.addRule(RelativeLayout.START_OF, R.id.imgUser);
                        layoutText.addRule(RelativeLayout.START_OF, R.id.imgUser);
                        layoutParams.rightMargin=QMUIDisplayHelper.dp2px(getContext(),10);
                        layoutText.rightMargin=QMUIDisplayHelper.dp2px(getContext(),-6);
                        Log.d("location",i+"margin:left");
                    }
                    bottom=80;
                }
            }else if(i%3==0){//每排第一个 居中
                // Both views centre horizontally in locationBox; this icon then becomes
                // lastCenter, and the row's other two are placed around it.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layoutText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                Log.d("location",i+"rule:center");
                bottom=96;
            }else if(i%3==1){//左边
                if(lastCenter!=null){
                    Log.d("location",i+"rule:left"+lastCenter.getId());
                    layoutParams.addRule(RelativeLayout.LEFT_OF,lastCenter.getId());
                    layoutParams.addRule(RelativeLayout.START_OF,lastCenter.getId());
                    // Icon right margin 48dp and label right margin 32dp both put their centres
                    // 72dp left of lastCenter's left edge, since the 48dp icon and 80dp label
                    // differ by 32dp in width; the right-side branch mirrors this.
                    layoutParams.rightMargin= QMUIDisplayHelper.dp2px(getContext(),48);
                    //text
                    layoutText.addRule(RelativeLayout.LEFT_OF,lastCenter.getId());
                    layoutText.addRule(RelativeLayout.START_OF,lastCenter.getId());
                    layoutText.rightMargin= QMUIDisplayHelper.dp2px(getContext(),32);
                }
                bottom=64;
            }else{//右边
                if(lastCenter!=null){
                    Log.d("location",i+"rule:right"+lastCenter.getId());
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,lastCenter.getId());
                    layoutParams.addRule(RelativeLayout.END_OF,lastCenter.getId());
                    layoutParams.leftMargin= QMUIDisplayHelper.dp2px(getContext(),48);
                    //text
                    layoutText.addRule(RelativeLayout.RIGHT_OF,lastCenter.getId());
                    layoutText.addRule(RelativeLayout.END_OF,lastCenter.getId());
                    layoutText.leftMargin= QMUIDisplayHelper.dp2px(getContext(),32);
                }
                bottom=64;
            }
            // Rows stack upward. The first row sits above imgUser, and each later row sits above
            // the i%3==2 icon of the row before, kept in lastRight.
            if(lastRight !=null){
                Log.d("location",i + "rule:below last" + lastRight.getId());
                layoutParams.addRule(RelativeLayout.ABOVE,lastRight.getId());
                layoutParams.bottomMargin= QMUIDisplayHelper.dp2px(getContext(),(bottom));
                //text
                layoutText.addRule(RelativeLayout.ABOVE,lastRight.getId());
                // The label uses the same anchor with a margin 32dp smaller, and being 32dp tall
                // its top edge meets the icon's bottom edge; in the first row a middle icon sits
                // 96dp above imgUser and its label spans 64dp to 96dp.
                layoutText.bottomMargin= QMUIDisplayHelper.dp2px(getContext(),(bottom-32));
            }else{
                Log.d("location",i + "rule:below user");
                layoutParams.addRule(RelativeLayout.ABOVE,R.id.imgUser);
                layoutParams.bottomMargin= QMUIDisplayHelper.dp2px(getContext(),(bottom));
                //text
                layoutText.addRule(RelativeLayout.ABOVE,R.id.imgUser);
                layoutText.bottomMargin= QMUIDisplayHelper.dp2px(getContext(),(bottom-32));
            }

            imgColorFul.setLayoutParams(layoutParams);
            // The tag stores this entry's index into datas, which the click handler reads back.
            imgColorFul.setTag(i);
            imgColorFul.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index=(int)v.getTag();
                    final PasswordModel model = datas.get(index);
                    // Loads the entry again from DataHelper by strID and intCategoryID and hands
                    // that result to a new AddFragment, opened with startFragment.
                    final PasswordModel passwordModel= DataHelper.getInstance().getPassword(getContext(),model.strID,model.intCategoryID);
                    final AddFragment addFragment = new AddFragment();
                    addFragment.setModel(passwordModel);
                    startFragment(addFragment);
                }
            });
            locationBox.addView(imgColorFul);
            arrImages.add(imgColorFul);
            //text
            final AppCompatTextView textView=new AppCompatTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText(user.strName);
            textView.setLayoutParams(layoutText);
            textView.setLines(1);
            textView.setTextColor(ContextCompat.getColor(getContext(),R.color.COLOR_WHITE));
            textView.setTextSize(13);
            locationBox.addView(textView);
            arrText.add(textView);
            //center
            if(i%3==0){
                lastCenter=imgColorFul;
            }
            if(i%3==2){
                lastRight=imgColorFul;
            }

            i++;
        }
    }

    /**
     * Spherical law of cosines on a sphere of radius DEF_R, taking longitude before latitude for
     * each point. Two points on the equator one degree of longitude apart give
     * f=cos(0.01745)≈0.99985 and acos(f)≈0.01745 rad, about 111,190 m; identical points give f=1
     * and 0.
     */
    public double getDistance(double lon1, double lat1, double lon2, double lat2) {
        double ew1, ns1, ew2, ns2;
        double distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;

        double f=Math.cos(ns1)*Math.cos(ns2);
        f=f*Math.cos(ew1-ew2);
        f=f+Math.sin(ns1)*Math.sin(ns2);
        // Rounding can push f slightly past ±1, where Math.acos returns NaN; clamping keeps the
        // distance a number the sort can compare.
        if(f>1)f=1;
        else if(f<-1)f=-1;
        distance=DEF_R*Math.acos(f);
        return distance;
    }
    /**
     * Requests both permissions from activity (when not null) only when neither is granted;
     * either one alone returns true. A false result means the permissions are missing; with
     * activity the request was started and its answer arrives later at activity.
     */
    public static boolean checkLocalPermission(Context context,Activity activity) {
        // 定位权限，没有授权不能获取地理位置
        if ((ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (activity != null) ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION},LOCATION_PERMISSION_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }
    /**
     * 这里是android提供定位功能的api
     */
    private LatLng getLngAndLat(Context context) {
        // Passing getActivity() means a missing permission starts a request on the activity; this
        // method then returns null and onResume skips initList.
        if(!checkLocalPermission(getContext(),getActivity())){
            return null;
        }
        // If the network branch finds no last fix, these stay 0 and are stored and returned as (0,
        // 0), so onResume still redraws.
        double latitude = 0;
        double longitude = 0;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 从gps获取经纬度
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // This path returns the network result without writing it to QDApplication, so the
            // sort keeps the earlier stored coordinates until locationListener reports a fix.
            if (location == null) {
                // 当GPS没获取到位置的时候又从网络获取
                return getLngAndLatWithNetwork();
            } else {
                // GPS获取到位置
                latitude = location.getLatitude(); // 纬度
                longitude = location.getLongitude(); // 经度
            }
        } else {
            // 从网络获取经纬度
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        QDApplication instance=QDApplication.getInstance();
        instance.doubleLon=longitude;
        instance.doubleLat=latitude;
        return new LatLng(latitude,longitude);
    }
    /**
     * 从网络获取经纬度
     */
    public LatLng getLngAndLatWithNetwork() {
        if(!checkLocalPermission(getContext(),getActivity())){
            return null;
        }
        double latitude = 0;
        double longitude = 0;
        Activity activity = getActivity();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Registers locationListener as well, so later network fixes reach QDApplication even
        // though this method stores nothing itself; (0, 0) comes back when the provider has no
        // last fix.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return new LatLng(latitude,longitude);
    }

    /**
     * Only writes the newest fix to QDApplication; the icons are re-sorted by it on the next
     * initList, not here.
     */
    LocationListener locationListener=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            QDApplication instance=QDApplication.getInstance();
            instance.doubleLon=location.getLongitude();
            instance.doubleLat=location.getLatitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebuilds the list after initList's permission request when either one was granted.
        if(requestCode==LOCATION_PERMISSION_REQUEST_CODE)
            if(checkLocalPermission(getContext(),null))
                initList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with animView.start in onResume, so the animation runs only while the fragment is
        // resumed.
        animView.stop();
        // onResume asks for updates again when it needs them.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        animView.start();
        // Refreshes the stored coordinates, then redraws the icons nearest first from them.
        if (getLngAndLat(getContext()) != null) initList();
        Log.i(TAG,"执行onResume");
    }
}
