/*
 * Runs the shop-inspection sign-in screen. It finds the device's location, lets the user pick a
 * shop and signs in to the server. It then tracks photo and questionnaire progress until the
 * report is committed. One shared SurveyInfo holds the location, shop, survey id and progress:
 * location callbacks, activity results and server callbacks write into its result, and refreshView
 * draws the signed-in layout from it. On start, requestSurveyInfo(-1) asks the server for a survey
 * and then location permission is requested. Shop choice, photos, reports and history open in
 * WebviewActivity under request code 101 and answer with a "type" extra, while the map picker uses
 * code 100.
 */
package com.baidu.bshop;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bshop.bean.BaseNetBean;
import com.baidu.bshop.bean.SurveyInfo;
import com.baidu.bshop.net.HttpClient;
import com.baidu.bshop.net.NetCallback;
import com.baidu.bshop.utils.ApiUrls;
import com.baidu.bshop.utils.DateUtil;
import com.baidu.bshop.utils.LocationUtil;
import com.baidu.bshop.utils.PermissionRequest;
import com.baidu.bshop.utils.ToastUtil;
import com.baidu.bshop.utils.UcUtils;
import com.baidu.bshop.widget.TitleBar;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡视签到页面
 * 1. 提供定位给用户
 * 2. 提供门店选择入口
 * 3. 提供拍照入口
 * 4. 提供填写报告入口
 * 5. 提供立即签到功能
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LinearLayout llLocation;
    TextView addressText;
    ImageView ivEnterPhoto;
    ImageView ivEnterReport;
    private RelativeLayout rlShopVisit;//门店按钮
    ImageView ivEnterMap;//进入地图
    RelativeLayout rlChooseShop;
    /**
     * rlUnchosenShop and llChosenShop are shown in turn: the first while no shop or survey is
     * shown, the second once a shop is picked or a survey is adopted.
     */
    RelativeLayout rlUnchosenShop;
    LinearLayout llChosenShop;
    private TextView tvShopName;//巡视门店名字
    private RelativeLayout rlTakePhoto;//拍照按钮
    TextView tvPhotoComplete;//照片完成信息
    private RelativeLayout rlReport;//填写报告按钮
    TextView tvReportComplete;//报告完成信息
    Button btnCommit;//提交报告按钮
    TextView tvSignInTime;//签到时间
    ImageView ivCheckShop;//选择门店图标
    ImageView ivVisitReport;//巡视报告图标
    Button btnSignIn;//立即签到


    /**
     * Shared state for the whole screen: location, shop id and name, industry type, survey id,
     * time, status and both progress values live in its result. Most handlers change the result in
     * place, but adopting a survey from the server replaces the whole object.
     */
    public SurveyInfo surveyInfo = new SurveyInfo(null);//签到信息

    /**
     * Set true only by a successful sign-in. refreshView then skips the reverse-geocode lookup
     * when the address is empty.
     */
    boolean signedIn = false;//是否签到成功
    /**
     * Created lazily by refreshView the first time an address must be looked up, and destroyed in
     * onDestroy.
     */
    private GeoCoder geoCoder;
    private NetCallback<BaseNetBean> reportCallback;//提交报告回调
    private NetCallback<BaseNetBean> signInCallback;//签到回调
    private long signInTime;//签到请求发出的时间
    private NetCallback<BaseNetBean> surveyCallback;//获取签到信息回调
    /**
     * True once a survey was picked from the survey list page; the survey callback then adopts the
     * reply directly instead of asking whether to continue an unfinished survey. Only onCreate
     * sets it back to false.
     */
    private boolean surveyChosen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singn_in);
        titleBar = (TitleBar) findViewById(R.id.shop_visit_title_bar);
        mapView = (MapView) findViewById(R.id.mapView);//地图控件，用来显示当前定位
        baiduMap = mapView.getMap();
        // Configures the map's built-in my-location layer in NORMAL mode; onDestroy turns that
        // layer off again.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        llLocation = (LinearLayout) findViewById(R.id.ll_location);//地图按钮
        addressText = (TextView) findViewById(R.id.tv_location);//地图文字信息
        ivEnterMap = (ImageView) findViewById(R.id.iv_enter_map);//进入地图按钮
        rlShopVisit = (RelativeLayout) findViewById(R.id.rl_shop_visite);//选则门店按钮
        rlChooseShop = (RelativeLayout) findViewById(R.id.rl_choose_shop);
        rlUnchosenShop = (RelativeLayout) findViewById(R.id.rl_unchosed_shop);//未选择的门店信息
        llChosenShop = (LinearLayout) findViewById(R.id.ll_chosed_shop);//已选择的门店信息
        tvShopName = (TextView) findViewById(R.id.tv_shop_visit_name);//门店名字
        rlTakePhoto = (RelativeLayout) findViewById(R.id.rl_take_photo);//拍照按钮RL
        tvPhotoComplete = (TextView) findViewById(R.id.tv_photo_complete);//照片完成进度文字信息
        rlReport = (RelativeLayout) findViewById(R.id.rl_report);//填写报告按钮
        tvReportComplete = (TextView) findViewById(R.id.tv_report_complete);//完成填写报告进度文字信息
        btnCommit = (Button) findViewById(R.id.btn_shop_visit_commit);//提交报告按钮
        tvSignInTime = (TextView) findViewById(R.id.tv_signin_time);//签到成功信息
        ivCheckShop = (ImageView) findViewById(R.id.iv_check_shop);//选择门店已经完成选择的图片
        ivVisitReport = (ImageView) findViewById(R.id.iv_visit_shop_report);//选择填写报告已完成选择的图片
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);//签到按钮
        ivEnterPhoto = (ImageView) findViewById(R.id.iv_enter_photo);//拍照按钮
        ivEnterReport = (ImageView) findViewById(R.id.iv_enter_report);//报告按钮
        llLocation.setAlpha(0.7f);
        titleBar.setTitle("巡视签到");
        titleBar.setRightText("记录");
        // Every clickable view shares this activity as its listener, and onClick dispatches by
        // view id.
        titleBar.getLeftBtn().setOnClickListener(this);
        titleBar.getRightBtn().setOnClickListener(this);
        llLocation.setOnClickListener(this);
        rlShopVisit.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        rlTakePhoto.setOnClickListener(this);
        rlReport.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // Reset before the first request, so the reply goes through the unfinished-survey check
        // rather than being adopted without asking.
        surveyChosen = false;
        // -1 means no survey_id parameter is sent, so the server chooses which survey to return.
        requestSurveyInfo(-1);
        //获取当前定位
        PermissionRequest.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).request(new PermissionRequest.PermissionListener() {
            @Override
            public void onResult(Object object) {
                // Only a granted result starts a location request; otherwise a toast asks the user
                // to enable the permission, and no coordinates are filled in.
                if (((Boolean) object).booleanValue()) {
                    LocationUtil.getInstance().requestLocation(new LocationUtil.LocationCallback() {

                        @Override
                        public void onLocationReceived(LocationUtil.MyLocation location) {
                            // Coordinates are stored as strings. refreshView parses them back with
                            // Double.parseDouble, so they must stay numeric.
                            surveyInfo.result.address = location.addrStr;
                            addressText.setText("当前定位:" + location.addrStr);
                            surveyInfo.result.latitude = location.latitude + "";
                            surveyInfo.result.longitude = location.longitude + "";
                            showLocationOnMap(location.latitude, location.longitude);
                        }

                        @Override
                        public void onLocationFailed(LocationUtil.LocationError error) {
                            // The failure path still uses the location carried by the error, so
                            // the screen and surveyInfo are filled exactly as on success.
                            LocationUtil.MyLocation location = error.getLocation();
                            surveyInfo.result.address = location.addrStr;
                            addressText.setText("当前定位:" + location.addrStr);
                            surveyInfo.result.latitude = location.latitude + "";
                            surveyInfo.result.longitude = location.longitude + "";
                            showLocationOnMap(location.latitude, location.longitude);
                        }
                    });

                } else {
                    ToastUtil.showToast(SignInActivity.this, "请开启定位权限");
                }
            }
        });
    }

    //显示设备当前位置于百度地图
    private void showLocationOnMap(double lat, double lon) {
        // Clearing first removes the previous pin, so each call leaves a single marker instead of
        // piling them up.
        baiduMap.clear();//移除覆盖物
        LatLng point = new LatLng(lat, lon);
        MarkerOptions options = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)).zIndex(4).draggable(true);
        baiduMap.addOverlay(options);
        // Centres the camera on the marker at zoom level 18.
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18).build());
        baiduMap.setMapStatus(u);
    }

    //获取签到信息
    private void requestSurveyInfo(int surveyId) {
        // Every branch of the callback hides this dialog again, including the parse-error path,
        // because onSuccessJson hides it before parsing.
        showLoadingDialog(true);
        Map<Object, Object> map = new HashMap<>();
        if (surveyId != -1) {
            map.put("survey_id", surveyId);
        }
        // Built once and reused for every survey request. It reads surveyChosen when the reply
        // arrives, not when the request was sent.
        if (surveyCallback == null) {
            surveyCallback = new NetCallback<BaseNetBean>() {

                @Override
                public void onSuccessJson(Response response, String json) {
                    showLoadingDialog(false);

                    try {
                        String data = new JSONObject(json).optString("data");
                        // A null response or an empty data object means there is no survey to
                        // resume. The screen goes back to the unsigned layout: shop chooser
                        // visible, sign-in disabled until a shop is picked, photo and report
                        // entries disabled. surveyInfo itself is not touched.
                        if (response == null || "{}".equals(data)) {//未签到，回到签到界面
                            rlUnchosenShop.setVisibility(View.VISIBLE);
                            llChosenShop.setVisibility(View.GONE);
                            ivEnterMap.setVisibility(View.VISIBLE);
                            btnSignIn.setEnabled(false);
                            btnSignIn.setText("签到");
                            tvSignInTime.setText("");
                            rlChooseShop.setVisibility(View.VISIBLE);
                            tvPhotoComplete.setEnabled(false);
                            tvReportComplete.setEnabled(false);
                            ivEnterPhoto.setEnabled(false);
                            ivEnterReport.setEnabled(false);
                            tvPhotoComplete.setText("去拍照");
                            tvReportComplete.setText("去填写");
                            ivCheckShop.setImageResource(R.mipmap.val_light);
                            ivVisitReport.setImageResource(R.mipmap.val);
                            btnCommit.setEnabled(false);
                            return;
                        }
                        // Parsing happens inside the try, so a malformed payload reaches the catch
                        // below. That only shows a toast and leaves the views as they were.
                        final SurveyInfo info = new SurveyInfo(new JSONObject(data));
                        // A survey the user picked from the list is shown at once, whatever its
                        // status.
                        if (surveyChosen) {
                            surveyInfo = info;
                            refreshView();
                            return;
                        }
                        if (info.result.status == 0) {//已签到未结束
                            // The left button resets the screen for a fresh sign-in and keeps the
                            // current surveyInfo with its location. The right button adopts the
                            // server's survey and renders it.
                            showNormalDialog("", "您最近一次签到后未完成巡视报告", "重新签到", "去填写", new OnClickDialog() {
                                @Override
                                public void onLeftClick() {
                                    rlUnchosenShop.setVisibility(View.VISIBLE);
                                    llChosenShop.setVisibility(View.GONE);
                                    ivEnterMap.setVisibility(View.VISIBLE);
                                    btnSignIn.setEnabled(false);
                                    btnSignIn.setText("签到");
                                    tvSignInTime.setText("");
                                    rlChooseShop.setVisibility(View.VISIBLE);
                                    tvPhotoComplete.setEnabled(false);
                                    tvReportComplete.setEnabled(false);
                                    ivEnterPhoto.setEnabled(false);
                                    ivEnterReport.setEnabled(false);
                                    tvPhotoComplete.setText("去拍照");
                                    tvReportComplete.setText("去填写");
                                    ivCheckShop.setImageResource(R.mipmap.val_light);
                                    ivVisitReport.setImageResource(R.mipmap.val);
                                    btnCommit.setEnabled(false);
                                }

                                @Override
                                public void onRightClick() {
                                    surveyInfo = info;
                                    refreshView();
                                }
                            });
                        } else {
                            // Any status other than 0 is treated like having no survey, and the
                            // unsigned layout is restored.
                            rlUnchosenShop.setVisibility(View.VISIBLE);
                            llChosenShop.setVisibility(View.GONE);
                            ivEnterMap.setVisibility(View.VISIBLE);
                            btnSignIn.setEnabled(false);
                            btnSignIn.setText("签到");
                            tvSignInTime.setText("");
                            rlChooseShop.setVisibility(View.VISIBLE);
                            tvPhotoComplete.setEnabled(false);
                            tvReportComplete.setEnabled(false);
                            ivEnterPhoto.setEnabled(false);
                            ivEnterReport.setEnabled(false);
                            tvPhotoComplete.setText("去拍照");
                            tvReportComplete.setText("去填写");
                            ivCheckShop.setImageResource(R.mipmap.val_light);
                            ivVisitReport.setImageResource(R.mipmap.val);
                            btnCommit.setEnabled(false);
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast(mContext, "获取数据失败");
                    }
                }

                @Override
                public void onFailure(Request request, Response response, String errMsg, String errCode) {
                    super.onFailure(request, response, errMsg, errCode);
                    // After the base handling, a failed lookup also falls back to the unsigned
                    // layout.
                    showLoadingDialog(false);
                    rlUnchosenShop.setVisibility(View.VISIBLE);
                    llChosenShop.setVisibility(View.GONE);
                    ivEnterMap.setVisibility(View.VISIBLE);
                    btnSignIn.setEnabled(false);
                    btnSignIn.setText("签到");
                    tvSignInTime.setText("");
                    rlChooseShop.setVisibility(View.VISIBLE);
                    tvPhotoComplete.setEnabled(false);
                    tvReportComplete.setEnabled(false);
                    ivEnterPhoto.setEnabled(false);
                    ivEnterReport.setEnabled(false);
                    tvPhotoComplete.setText("去拍照");
                    tvReportComplete.setText("去填写");
                    ivCheckShop.setImageResource(R.mipmap.val_light);
                    ivVisitReport.setImageResource(R.mipmap.val);
                    btnCommit.setEnabled(false);
                }
            };
        }
        HttpClient.getInstance().request(ApiUrls.SURVEY_INFO, map, surveyCallback, BaseNetBean.class, this);
    }

    /**
     * Renders the signed-in state from surveyInfo.result: shop name, sign-in time, progress
     * labels, commit button and map position. Callers must have filled latitude and longitude with
     * parseable numbers, since both are parsed here without a check.
     */
    final void refreshView() {
        ivEnterMap.setVisibility(View.GONE);
        rlUnchosenShop.setVisibility(View.GONE);
        llChosenShop.setVisibility(View.VISIBLE);
        tvShopName.setText(surveyInfo.result.shop_name);
        btnSignIn.setEnabled(false);
        tvSignInTime.setText("您已于" + surveyInfo.result.time + "签到成功");
        rlChooseShop.setVisibility(View.GONE);
        btnSignIn.setEnabled(false);
        btnSignIn.setText("已签到");
        ivCheckShop.setImageResource(R.mipmap.btn_choose_pressed);
        tvPhotoComplete.setEnabled(true);
        tvReportComplete.setEnabled(true);
        ivEnterPhoto.setEnabled(true);
        ivEnterReport.setEnabled(true);
        // Progress labels map 0 to the call to action, 100 to 已完成 and any other value to a
        // percentage. For example, photo_progress 40 gives 已完成40%.
        tvPhotoComplete.setText(surveyInfo.result.photo_progress == 0 ? "去拍照" : surveyInfo.result.photo_progress == 100 ? "已完成" : "已完成" + surveyInfo.result.photo_progress + "%");
        tvReportComplete.setText(surveyInfo.result.question_progress == 0 ? "去填写" : surveyInfo.result.question_progress == 100 ? "已完成" : "已完成" + surveyInfo.result.question_progress + "%");
        // The report step counts as done only when photos and questionnaire both reach 100; 100
        // and 60 keep the unchecked icon.
        ivVisitReport.setImageResource(surveyInfo.result.photo_progress == 100 && surveyInfo.result.question_progress == 100 ? R.mipmap.btn_choose_pressed : R.mipmap.val_light);

        // Status 1 disables committing and any other status enables the button. onClick still
        // requires both progress values at 100 before it sends anything.
        if (surveyInfo.result.status == 1) {
            btnCommit.setEnabled(false);//禁用提交报告
        } else {
            btnCommit.setEnabled(true);
        }
        showLocationOnMap(Double.parseDouble(surveyInfo.result.latitude), Double.parseDouble(surveyInfo.result.longitude));
        // A stored address is shown as it is. Otherwise the coordinates are reverse-geocoded to a
        // description, unless this screen has just signed in.
        if (!TextUtils.isEmpty(surveyInfo.result.address)) {
            addressText.setText(surveyInfo.result.address);
        } else {
            if (!signedIn) {
                signedIn = false;
                final double latitude = Double.parseDouble(surveyInfo.result.latitude);
                final double longitude = Double.parseDouble(surveyInfo.result.longitude);
                // One GeoCoder is kept and reused. Its listener is replaced on every lookup, so
                // the latest listener handles replies.
                if (geoCoder == null) {
                    geoCoder = GeoCoder.newInstance();
                }
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        // Forward geocoding is never requested in this class, so this branch does
                        // nothing.
                        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

                        }
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                        // A missing or failed lookup clears the address line rather than leaving
                        // an older text in place.
                        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                            addressText.setText("");
                            return;
                        }
                        // The semantic description of the spot is what gets shown as the address.
                        addressText.setText(reverseGeoCodeResult.getSematicDescription());
                    }
                });
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the map picker started from the location bar. Its lon and lat extras default
        // to 0 when absent.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            surveyInfo.result.address = data.getStringExtra("addr");
            addressText.setText(surveyInfo.result.address);
            double longitude = data.getDoubleExtra("lon", 0);
            double latitude = data.getDoubleExtra("lat", 0);
            surveyInfo.result.latitude = latitude + "";
            surveyInfo.result.longitude = longitude + "";
            showLocationOnMap(latitude, longitude);
            LocationUtil.MyLocation myLocation = new LocationUtil.MyLocation();
            myLocation.longitude = longitude;
            myLocation.latitude = latitude;
            myLocation.addrStr = surveyInfo.result.address;
            // Besides updating surveyInfo and the map, the picked point is handed to
            // LocationUtil.saveLocation.
            LocationUtil.getInstance().saveLocation(myLocation);
        }
        // Code 101 comes from WebviewActivity. The type extra tells which page answered and how
        // its data is merged.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            String type = data.getStringExtra("type");
            switch (type) {
                case "surveylist":
                    // Choosing a past survey sets surveyChosen before the request, so the reply is
                    // adopted without the resume dialog. The id extra must be a decimal integer.
                    String surveyId = data.getStringExtra("surveyId");
                    if (!TextUtils.isEmpty(surveyId)) {
                        surveyChosen = true;
                        requestSurveyInfo(Integer.parseInt(surveyId));
                    }
                    break;
                case "shoplist"://选择门店
                    rlUnchosenShop.setVisibility(View.GONE);
                    llChosenShop.setVisibility(View.VISIBLE);
                    surveyInfo.result.shop_name = data.getStringExtra("shopName");
                    tvShopName.setText(surveyInfo.result.shop_name);
                    // An empty shopId extra keeps the previous shop id while the name is still
                    // replaced. A missing industry extra becomes 0.
                    surveyInfo.result.shop_id = TextUtils.isEmpty(data.getStringExtra("shopId")) ? surveyInfo.result.shop_id : data.getStringExtra("shopId");
                    surveyInfo.result.industry_type = data.getIntExtra("industry", 0);
                    // Picking a shop is what enables the sign-in button; the reset layouts in the
                    // survey callback disable it again.
                    btnSignIn.setEnabled(true);
                    btnSignIn.setText("签到");
                    break;
                case "surveyimg"://提交照片返回数据
                    String progress = data.getStringExtra("progress");
                    // A progress of -1 is ignored. Any other value must parse as an integer and is
                    // shown by refreshView, so 60 gives 已完成60%.
                    if (!"-1".equals(progress)) {
                        surveyInfo.result.photo_progress = Integer.parseInt(progress);
                        refreshView();
                    }
                    break;
                case "report":
                    progress = data.getStringExtra("progress");
                    if (!"-1".equals(progress)) {
                        surveyInfo.result.question_progress = Integer.parseInt(progress);
                        refreshView();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on disabled views do nothing, so the enabled flags set by refreshView and by the
        // reset layouts also gate these actions.
        if (!view.isEnabled()) return;
        // url stays null for cases that return early. Cases that break open it in WebviewActivity
        // with request code 101.
        String url = null;
        switch (view.getId()) {
            case R.id.rl_take_photo:
                if (TextUtils.isEmpty(surveyInfo.result.shop_id)) {//门店ID为空
                    ToastUtil.showToast(mContext, "请先选择门店");
                    return;
                }
                // survey_id -1 marks a survey that has not been signed in yet, so photos and
                // reports open only after sign-in has set an id.
                if (surveyInfo.result.survey_id == -1) {//未签到
                    ToastUtil.showToast(mContext, "请先签到");
                    return;
                }
                StatService.onEvent(mContext, "VisitShop", "点击去拍照");
                // The page receives the survey id and industry type as query parameters, for
                // example ?surveyid=12&industrytype=2.
                url = ApiUrls.TAKE_PHOTO + "?surveyid=" + surveyInfo.result.survey_id + "&industrytype=" + surveyInfo.result.industry_type;
                break;
            case R.id.rl_report:
                if (TextUtils.isEmpty(surveyInfo.result.shop_id)) {//门店ID为空
                    ToastUtil.showToast(mContext, "请先选择门店");
                    return;
                }
                if (surveyInfo.result.survey_id == -1) {//未签到
                    ToastUtil.showToast(mContext, "请先签到");
                    return;
                }
                StatService.onEvent(mContext, "VisitShop", "点击去填写");
                // Only industry types 3 and 2 get a report address here; for other types url is
                // still null when the web view opens.
                if (surveyInfo.result.industry_type == 3) {
                    url = ApiUrls.REPORT_INDUSTRY_3 + "?surveyid=" + surveyInfo.result.survey_id;
                } else if (surveyInfo.result.industry_type == 2) {
                    url = ApiUrls.REPORT_INDUSTRY_2 + "?surveyid=" + surveyInfo.result.survey_id;
                }//行业
                break;
            case R.id.ll_location:
                if (TextUtils.isEmpty(surveyInfo.result.latitude) || TextUtils.isEmpty(surveyInfo.result.longitude)) {
                    ToastUtil.showToast(this, "请先定位");
                    return;
                }
                // Once signed in, the location can no longer be changed and the tap is ignored.
                if (surveyInfo.result.survey_id != -1) {
                    return;
                }
                StatService.onEvent(mContext, "VisitShop", "点击地图");
                Intent intent = new Intent(SignInActivity.this, ChooseAddressActivity.class);
                // Coordinates are passed as the strings surveyInfo keeps. The picker's answer
                // comes back in onActivityResult under code 100.
                intent.putExtra("lon", surveyInfo.result.longitude);
                intent.putExtra("lat", surveyInfo.result.latitude);
                startActivityForResult(intent, 100);
                return;
            case R.id.rl_shop_visite://选择巡视门店
                // The shop can only be chosen before sign-in, matching the location rule above.
                if (surveyInfo.result.survey_id != -1) {
                    return;
                }
                StatService.onEvent(mContext, "VisitShop", "点击选择门店入口");
                url = ApiUrls.CHOOSE_SHOP;
                break;
            case R.id.left_btn:
                finish();
                return;
            case R.id.right_btn:
                StatService.onEvent(mContext, "VisitShop", "历史记录");
                url = ApiUrls.VISIT_HISTORY;
                // the history page knows the user by the session cookie of its host
                UcUtils.setCookies(Uri.parse(url).getHost(), mContext);
                break;
            case R.id.btn_sign_in:
                StatService.onEvent(mContext, "VisitShop", "点击签到");
                showLoadingDialog(true);
                Map<Object, Object> map = new HashMap<>();
                // One timestamp is both sent to the server and shown as HH:mm after success. It is
                // kept in a field, since the callback is reused by later taps.
                final long currentTimeMillis = System.currentTimeMillis();
                signInTime = currentTimeMillis;
                map.put("time", currentTimeMillis);
                // The request sends whatever shop and location surveyInfo holds when the button is
                // tapped.
                map.put("shop_id", surveyInfo.result.shop_id);
                map.put("address", surveyInfo.result.address);
                map.put("longitude", surveyInfo.result.longitude);
                map.put("latitude", surveyInfo.result.latitude);
                // Created once and reused; the callback reads the time of the latest tap.
                if (signInCallback == null) {
                    signInCallback = new NetCallback<BaseNetBean>() {

                        @Override
                        public void onSuccessJson(Response response, String json) {
                            showLoadingDialog(false);
                            try {
                                // The new survey_id comes from the data object. If parsing fails,
                                // the JSONException is printed, the steps below still run and
                                // survey_id keeps its previous value.
                                String data = new JSONObject(json).optString("data");
                                JSONObject obj = new JSONObject(data);
                                surveyInfo.result.survey_id = obj.getInt("survey_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // With the HH:mm pattern, a tap at 14:05 stores 14:05, which
                            // refreshView shows as 您已于14:05签到成功.
                            surveyInfo.result.time = DateUtil.format("HH:mm", signInTime);
                            // Setting signedIn before refreshView makes it skip reverse geocoding
                            // when the address is empty.
                            signedIn = true;
                            ToastUtil.showToast(SignInActivity.this, "签到成功");
                            refreshView();
                        }

                        @Override
                        public void onFailure(Request request, Response response, String errMsg, String errCode) {
                            super.onFailure(request, response, errMsg, errCode);
                            showLoadingDialog(false);
                            ToastUtil.showToast(SignInActivity.this, "签到失败");
                        }
                    };
                }
                HttpClient.getInstance().request(ApiUrls.SIGN_IN, map, signInCallback, BaseNetBean.class, this);
                return;
            case R.id.btn_shop_visit_commit:
                // Committing requires both progress values to be exactly 100; otherwise only a
                // toast is shown.
                if (surveyInfo.result.photo_progress == 100 && surveyInfo.result.question_progress == 100) {
                    StatService.onEvent(mContext, "VisitShop", "提交报告");
                    showLoadingDialog(true);
                    map = new HashMap<>();
                    map.put("survey_id", surveyInfo.result.survey_id);
                    if (reportCallback == null) {
                        // Created once and reused like the other callbacks. A successful commit
                        // closes the screen.
                        reportCallback = new NetCallback<BaseNetBean>() {

                            @Override
                            public void onSuccess(Response response, BaseNetBean json) {
                                showLoadingDialog(false);
                                ToastUtil.showToast(getApplicationContext(), "提交报告成功");
                                finish();
                            }

                            @Override
                            public void onFailure(Request request, Response response, String errMsg, String errCode) {
                                super.onFailure(request, response, errMsg, errCode);
                                showLoadingDialog(false);
                                ToastUtil.showToast(SignInActivity.this, "提交报告失败");
                            }
                        };
                    }
                    HttpClient.getInstance().request(ApiUrls.COMMIT_REPORT, map, reportCallback, BaseNetBean.class, this);
                } else
                    ToastUtil.showToast(this, "请先完成巡店报告");
                return;
            default:
                break;
        }
        // Reached by photo, report, shop choice and history. Their results return through
        // onActivityResult with code 101.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onDestroy() {
        // Location updates stop and the map's location layer is disabled before the MapView is
        // destroyed and its field cleared.
        LocationUtil.getInstance().stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        // geoCoder exists only if refreshView ever needed a reverse lookup.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The MapView follows the activity lifecycle. Resume and pause are passed on here, and
        // destroy is passed on in onDestroy.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }
}
