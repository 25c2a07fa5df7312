/*
 * Shows a full-screen splash ad: an image filling the layout, a skip button at top right and an ad
 * label at top left, both hidden until an ad is ready. The constructor lays out the children,
 * attaches tap handlers when clickable, then starts the ad request and a countdown on the main
 * handler. The inner response listener stores the response, creates or updates the tracking
 * session, loads the first image and reveals the controls. The countdown hides the view and
 * reports close at zero. The package-level fields let the listener classes read this view's state.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.adviews.CarouseButton;
import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.callbacks.AdListener;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.presenter.AdRequestLoader;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.tracking.TrackingReporter.TrackingBuilder;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.UiHandler;
import com.bumptech.glide.Glide;

/** 启动页 广告视图 */
final class SplashAdView extends RelativeLayout {
  private ImageView imageView;
  private CarouseButton skipButton;
  private TextView adLabel;
  /**
   * The skip listener removes this same task from the main handler, so the countdown stops once
   * the ad is skipped.
   */
  CountdownTask countdownTask;
  private boolean clickable=false;
  AdListener adListener;
  AdImpression adSession;      //曝光、关闭等统计回调
  Context mContext;
  /**
   * Seconds left, counted down by CountdownTask.
   */
  private int countDown;
  MobileAdProto530.MobadsResponse response;         //广告的实体响应
  private SplashDataListener responseListener;      //响应监听
  private AdRequestLoader adController;             //数据加载控制类
  private AdViewConfig adConfig;
  /**
   * Created only when clickable. The touch listener fills it and the click listener passes it to
   * tracking.
   */
  AdBounds clickData;


  private SplashAdView(Context context) {
    super(context);
  }

  /**
   * initViews must run before bindListeners, because the listeners attach to imageView and
   * skipButton. initController comes last because it starts the request and the countdown. The
   * view is built on the application context, not the activity.
   */
  public SplashAdView(Activity context, AdViewConfig adConfig, AdListener adListener,boolean clickable) {
    this(context.getApplicationContext());
    this.mContext = context.getApplicationContext();
    this.adListener = adListener;
    this.adConfig=adConfig;
    this.clickable=clickable;
    initViews();
    bindListeners();
    initController();
  }

  private void initViews() {
    imageView = new ImageView(mContext);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    imageView.setLayoutParams(params);
    addView(imageView);
    int screenWidth = DeviceUtils.getScreenWidth(mContext);
    //add skip button
    skipButton = new CarouseButton(mContext);
    skipButton.setTextSize(14);
    skipButton.setPadding(8, 3, 8, 3);
    skipButton.setVisibility(View.GONE);
    skipButton.setTextColor(getResources().getColor(android.R.color.white));
    skipButton.setText("跳过广告");
    GradientDrawable gradientDrawable=new GradientDrawable();
    gradientDrawable.setColor(Color.parseColor("#80000000"));
    gradientDrawable.setCornerRadius(45);
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
        skipButton.setBackground(gradientDrawable);
    }else {
      skipButton.setBackgroundDrawable(gradientDrawable);
    }
    // Sized from screen width. For a width of 1080, the button is 1080*20/100 = 216 by 1080*8/100
    // = 86 pixels, since integer division drops the .4.
    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenWidth * 8 / 100);
    buttonParams.rightMargin = 20;
    buttonParams.topMargin = 20;
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    addView(skipButton, buttonParams);

    //add adLabel
    adLabel = new TextView(mContext);
    adLabel.setBackgroundColor(0x33ffffff);
    adLabel.setTextSize(12);
    adLabel.setText("广告");
    adLabel.setVisibility(View.GONE);
    RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    tagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    tagParams.leftMargin = 20;
    adLabel.setPadding(5, 5, 5, 5);
    tagParams.topMargin = 20;
    tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    addView(adLabel, tagParams);
  }


  private void initController() {
    responseListener = new SplashDataListener();
    adController = new AdRequestLoader();
    adController.setView(responseListener);
    adController.setModel(new AdRequestModel());
    if (adConfig != null){
      // The countdown length is in seconds. It stays 0 when there is no config.
      countDown=adConfig.countdown;
    }
    startLoading();
  }

  /**
   * The countdown starts with the request and does not wait for a response, so the view closes on
   * schedule even if nothing loads.
   */
  private void startLoading() {
    if (adController != null) adController.requestAds(adConfig,mContext);
    countdownTask=new CountdownTask();
    UiHandler.getMainHandler().post(countdownTask);
  }

  // 仅在可点击时记录触摸位置并响应点击
  private void bindListeners() {
    if (clickable) {
      clickData = new AdBounds();
      imageView.setOnTouchListener(new SplashTouchListener(this));
      imageView.setOnClickListener(new SplashClickListener(this));
      skipButton.setOnClickListener(new SkipClickListener(this));
    }
  }

  /**
   * Removing the task stops any later close callback from the countdown. Clearing response makes
   * later image taps do nothing, because SplashClickListener checks it for null.
   */
  public void destroy() {
    if (adController != null)  {
      adController.detachView();
    }
    UiHandler.getMainHandler().removeCallbacks(countdownTask);
    response= null;
  }

  private class SplashDataListener implements AdView<MobileAdProto530.MobadsResponse> {
    @Override
    public void onResponse(MobileAdProto530.MobadsResponse data) {
      // Stored before any checks, so even a null or failed response replaces the previous one.
      SplashAdView.this.response=data;
      Logger.info("SplashView data toString: "+data);
      Logger.info("SplashView data ErrorCode: " +(data != null ? data.getErrorCode() : null));
      if (data != null) {
        // 结果处理
        if (data.getErrorCode() == AdConstants.ERROR_CODE_SUCCESS) {
          if (data.getAdsCount()>0) {
            // Only the first ad of the response is shown and tracked.
            MobileAdProto530.Ad ad =data.getAds(0);//获取最新数据解析
            AdData adData = new AdDataParser(ad ).toAdData();
            // The tracking session is created on the first successful ad. Later responses only
            // refresh its tracking list.
            if (adSession == null) {
              adSession = new TrackingBuilder().setAdData(adData).build();
            } else {
              adSession.onTrackingList(ad.getAdTrackingList());
            }
            // With no material group, or with zero ads above, nothing is shown and the listener
            // gets neither success nor error.
            MobileAdProto530.MaterialMeta materialMeta=ad.getMetaGroupCount()>0 ? ad.getMetaGroup(0) : null;
            if (materialMeta != null) {
              try {
                // Failures inside this block, such as an empty image list, are caught below. The
                // catch hides the controls again and reports the error.
                Glide.with(mContext).load(materialMeta.getImageSrc(0)).asBitmap().into(imageView);
                //显示关闭按钮和广告一行字
                skipButton.setVisibility(View.VISIBLE);
                adLabel.setVisibility(View.VISIBLE);
                adSession.trackDisplay();//统计曝光回调
                if (adListener != null) adListener.onSuccess();
              }catch (Exception e){
                Logger.logFormatted("splashAdView error %s",e.getMessage());
                if (adListener != null) adListener.onError(""+e.getMessage());
                adLabel.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
              }
            }
          }
        } else { // 获取广告错误
          // On failure the error code is passed as its decimal string.
          if (adListener != null) adListener.onError(String.valueOf(data.getErrorCode()));
          Logger.error("SplashView errorCode="+data.getErrorCode());
        }
      } else { // data为空
        if (adListener != null) adListener.onError("data is null");
        Logger.error("SplashView  response data= nil");
      }
    }

    public void onRequestStart() {
    }

    public void onRequestFinish() {
    }

    @Override
    public void onError(String resultMsg) {
      Logger.logFormatted("SplashView  loadDataError",resultMsg);
      if (adListener != null) adListener.onError(resultMsg);
    }

    @Override
    public void onTrackingSuccess(String triggerName) {
      Logger.logFormatted("SplashAdView","tracking successfully callback is "+triggerName);
    }
  }

  /**
   * Ticks once a second. With a countdown of 3, runs at 0, 1 and 2 seconds lower it to 0. The run
   * at 3 seconds hides the view and calls onClose.
   */
  private class CountdownTask implements Runnable {
    public void run() {
      if (countDown <= 0) {
        UiHandler.getMainHandler().removeCallbacks(this);
        // Resets to the configured length, so a re-posted task would count the full time again.
        countDown=adConfig.countdown;
        setVisibility(GONE);
        if (adListener != null) adListener.onClose();
      } else {
        countDown--;
        UiHandler.getMainHandler().postDelayed(this, 1000);
      }
    }
  }
}
