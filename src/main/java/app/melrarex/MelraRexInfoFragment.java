/*
 * Shows one store's details in a collapsing header layout: header image, name, social and web
 * links, phone, address, weekly opening hours and an HTML memo. onAttach reads an optional store
 * id from the arguments, and onCreateView binds the views and calls refreshStoreInfo.
 * refreshStoreInfo loads either the company-level store information or one store's information by
 * id through Retrofit, and bindStoreInfo fills the views. Each successful response is cached as
 * JSON in preferences under "infoStore", and that cache is read back when offline, on an
 * unsuccessful response or on a failed call. While started, the fragment listens on
 * BookingNotifier and reloads when an event with code 500 arrives.
 */
package app.melrarex;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.about.InfoStoreResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import analytics.AnalyticsEvent;
import analytics.Tracker;

import api.ApiClient;

import app.list.ExternalLinkAdapter;
import app.list.ExternalLinkAdapter.ExternalLink;
import app.util.AppLog;
import app.util.ListHelper;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.util.ResourceUtils;
import app.util.ViewStyler;

import base.BaseFragment;

import booking.CourseBookingManager;

import config.AppConfig;
import config.CourseStatusEvent;

import observer.BookingNotifier;
import observer.DataObserver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.graphics.ColorUtils;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Store info page
 */
public class MelraRexInfoFragment extends BaseFragment {

    /**
     * Set true only by loadStoreInfoById's successful network path, just before binding, and reset
     * to false by refreshStoreInfo. bindStoreInfo writes the course-access store id only while
     * this is false.
     */
    private boolean fromNetwork;
    private Toolbar toolbar;
    private ConstraintLayout bodyLayout;
    private AppBarLayout appBarLayout;
    private SimpleDraweeView storeImage;
    private ImageView cancelIcon;
    private TextView collapsedTitle;
    private TextView storeNameText;
    /**
     * Starts with an empty list; bindStoreInfo replaces its items with the links the response
     * carries.
     */
    private ExternalLinkAdapter externalLinkAdapter;

    private ImageView phoneIcon;
    private TextView phoneText;

    private ImageView addressIcon;
    private TextView addressText;

    /**
     * Holds the seven day rows; the clock click handler fades it and switches its visibility.
     */
    private LinearLayout clockLayout;
    private ImageView clockIcon;
    private ImageView clockExpandIcon;
    private TextView clockText;
    private TextView mondayText;
    private TextView tuesdayText;
    private TextView wednesdayText;
    private TextView thursdayText;
    private TextView fridayText;
    private TextView saturdayText;
    private TextView sundayText;
    private View clockLine;

    private TextView memoText;

    /**
     * Read from the "STORE_ID" argument in onAttach. When it is null or empty, refreshStoreInfo
     * loads the company-level info instead of a single store's.
     */
    private String storeId;

    /**
     * Every notification argument is cast to CourseStatusEvent, so BookingNotifier must pass only
     * that type here. Code 500 triggers a reload; any other code is only logged.
     */
    private DataObserver storeObserver = new DataObserver() {
        @Override
        public void update(Observable o, Object arg) {
            super.update(o, arg);
            CourseStatusEvent mData = (CourseStatusEvent) arg;
            Log.i("FragmentMelraRexInfo", "mData---->>" + mData.getCode());

            if (mData.getCode() == 500) {
                refreshStoreInfo();
            }
        }
    };

    @Override
    public void onStart() {
        // Registered here and removed in onStop, so notifications cause reloads only while the
        // fragment is started.
        super.onStart();


        //訂閱通知
        BookingNotifier.getInstance().addObserver(storeObserver);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            storeId = bundle.getString("STORE_ID");
        }

        if (context != null) {
            // Only a MainActivity host gets its no-network close icon wired to reloadNetwork, and
            // any exception from that call is printed and swallowed. Any other host, or a null
            // context, only logs an error.
            if (context instanceof MainActivity) {
                MainActivity activity = (MainActivity) context;
                activity.noNetworkCancelIcon.setOnClickListener(view -> {

                    try {

                        activity.reloadNetwork();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } else {
                AppLog.error("FragmentMelraRexInfo", "context not MainActivity");
            }
        } else {
            AppLog.error("FragmentMelraRexInfo", "context null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_store_info, container, false);

        cancelIcon = view.findViewById(R.id.img_cancel);
        // clickListener is a field initialized when the fragment is constructed, so it already
        // exists here even though it is declared further down.
        cancelIcon.setOnClickListener(clickListener);

        collapsedTitle = view.findViewById(R.id.textView_fragment_store_info_title);
        appBarLayout = view.findViewById(R.id.bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The theme color channels are parsed once, when the listener is created, so later
            // changes to AppConfig.themeColor don't reach it.
            int originalRed = Color.red(Color.parseColor(AppConfig.themeColor));
            int originalGreen = Color.green(Color.parseColor(AppConfig.themeColor));
            int originalBlur = Color.blue(Color.parseColor(AppConfig.themeColor));

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The vertical offset runs from 0 when fully expanded to minus the total scroll
                // range when collapsed, so offset goes from 0 to 1. Each channel fades from white
                // toward the theme color. With a red channel of 51 and offset 0.5, red = 255 -
                // (int)(204 * 0.5) = 153.
                float offset = (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                int red = 255 - (int) ((255 - originalRed) * offset);
                int green = 255 - (int) ((255 - originalGreen) * offset);
                int blur = 255 - (int) ((255 - originalBlur) * offset);
                ViewStyler.tintImage(cancelIcon, Color.argb(255, red, green, blur));
                // The toolbar keeps the RGB of the color resource and takes its alpha from the
                // same fraction, for example Math.round(255 * 0.5) = 128 at half collapse.
                ViewStyler.setBackgroundColor(toolbar, ColorUtils.setAlphaComponent(getContext().getResources().getColor(R.color
                        .color_toolbar_background), Math.round(255f * offset)));

                // Fades the toolbar title in and the large name out, and slides the body up by 90%
                // of the name's height. A 100 px name at offset 0.5 moves the body 45 px up.
                collapsedTitle.setAlpha(offset);
                storeNameText.setAlpha(1f - offset);
                bodyLayout.setTranslationY(-(storeNameText.getHeight() * offset * 0.9f));
            }
        });
        storeImage = view.findViewById(R.id.about_store_details_img);
        toolbar = view.findViewById(R.id.toolbar);
        // With GONE the toolbar also takes no space in the layout.
        toolbar.setVisibility(!AppConfig.showToolbar ? View.GONE : View.VISIBLE);
        bodyLayout = view.findViewById(R.id.body_layout);
        storeNameText = view.findViewById(R.id.textView_fragment_store_info_name);
        externalLinkAdapter = new ExternalLinkAdapter(getChildFragmentManager(), new ArrayList<>());
        RecyclerView externalLinkRecycler = view.findViewById(R.id.recycler_external_program);
        externalLinkRecycler.setAdapter(externalLinkAdapter);

        phoneIcon = view.findViewById(R.id.img_phone_icon);
        phoneIcon.setOnClickListener(clickListener);
        // Each icon is tinted with the theme color. The text beside it shares the same click
        // handler, so tapping either one has the same effect.
        ViewStyler.tintImage(phoneIcon, Color.parseColor(AppConfig.themeColor));

        phoneText = view.findViewById(R.id.txt_phone);
        phoneText.setOnClickListener(clickListener);

        addressIcon = view.findViewById(R.id.img_address_icon);
        addressIcon.setOnClickListener(clickListener);
        ViewStyler.tintImage(addressIcon, Color.parseColor(AppConfig.themeColor));

        addressText = view.findViewById(R.id.txt_address);
        addressText.setOnClickListener(clickListener);

        clockLayout = view.findViewById(R.id.layout_clocks);

        clockIcon = view.findViewById(R.id.img_clock_icon);
        clockIcon.setOnClickListener(clickListener);
        ViewStyler.tintImage(clockIcon, Color.parseColor(AppConfig.themeColor));

        clockExpandIcon = view.findViewById(R.id.img_clock_expand);
        clockExpandIcon.setOnClickListener(clickListener);

        clockText = view.findViewById(R.id.txt_clock);
        clockText.setOnClickListener(clickListener);

        mondayText = view.findViewById(R.id.txt_monday);

        tuesdayText = view.findViewById(R.id.txt_tuesday);

        wednesdayText = view.findViewById(R.id.txt_wednesday);

        thursdayText = view.findViewById(R.id.txt_thursday);

        fridayText = view.findViewById(R.id.txt_friday);

        saturdayText = view.findViewById(R.id.txt_staturday);

        sundayText = view.findViewById(R.id.txt_sunday);

        clockLine = view.findViewById(R.id.view_clock_line);

        memoText = view.findViewById(R.id.txt_store_info_memo);

        // Loading starts only after every view field is assigned, because bindStoreInfo writes to
        // those fields and can run at once from the offline cache path.
        refreshStoreInfo();
        return view;
    }

    /**
     * Loads the company-level store info with AppConfig.companyId. Offline it binds the cached
     * JSON; online it enqueues a request whose callbacks cache and bind the body, or fall back to
     * the cache.
     */
    private void loadStoreInfo() {
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            // Offline path: the cached JSON is parsed and bound. If parsing yields null,
            // bindStoreInfo returns without touching the views.
            InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(getContext(), "infoStore"), InfoStoreResponse.class);
            bindStoreInfo(infoStoreResponse);
        } else {
            // ApiClient.init() is called before ApiClient.retrofit is read to build the
            // API_command service.
            ApiClient.init();
            API_command postApi = ApiClient.retrofit.create(API_command.class);
            ApiClient.logRequest("FragmentMelraRexInfo", "InfoStoreAPI");
            postApi.StoreInformation(AppConfig.companyId).enqueue(new Callback<InfoStoreResponse>() {
                @Override
                public void onResponse(Call<InfoStoreResponse> call, Response<InfoStoreResponse> response) {
                    String str = "";
                    if (response.isSuccessful()) {
                        // A successful response that carries an error body is only logged; nothing
                        // is cached or bound in that case.
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                            AppLog.debug("FragmentMelraRexInfo", str);
                        } else {
                            if (response.errorBody() == null) {
                                if (response.body() != null) {
                                    try {
                                        // The body is serialized only for the log. If
                                        // serialization throws, str stays empty and the flow
                                        // continues.
                                        str = new Gson().toJson(response.body());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                                // Returns before caching and binding when the fragment has no
                                // context any more, since both steps need one.
                                if (getContext() == null) {
                                    return;
                                }
                                // The body is cached before binding, so the offline and error
                                // paths later show this same data.
                                PrefsUtil.putString(getContext(), "infoStore", new Gson().toJson(response.body()));
                                bindStoreInfo(response.body());
                            }
                        }
                    } else if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                        // On an HTTP error the cached copy is shown instead. It is read through
                        // MainActivity.appContext rather than the fragment's context.
                        InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(MainActivity.appContext, "infoStore"), InfoStoreResponse.class);
                        bindStoreInfo(infoStoreResponse);
                    }

                }

                @Override
                public void onFailure(Call<InfoStoreResponse> call, Throwable t) {
                    ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", "", "", t.getMessage());
                    AppLog.debug("FragmentMelraRexInfo", "onFailure " + t.getMessage());
                    // A call that got no response at all falls back to the cache in the same way.
                    InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(getContext(), "infoStore"), InfoStoreResponse.class);
                    bindStoreInfo(infoStoreResponse);
                }
            });
        }
    }

    /**
     * Same flow as loadStoreInfo, but it requests one store by storeId, shows the activity's
     * loading indicator and marks successful network data through fromNetwork.
     */
    private void loadStoreInfoById() {
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            // A TypeToken for this non-generic type gives the same result as passing the class.
            Type type = new TypeToken<InfoStoreResponse>() {
            }.getType();

            InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(getContext(), "infoStore"), type);
            bindStoreInfo(infoStoreResponse);
        } else {
            MainActivity mActivity = (MainActivity) getActivity();
            if (mActivity != null) {
                // The indicator shown here is hidden at the end of both onResponse and onFailure,
                // whichever branch ran.
                mActivity.showLoading();
            }
            ApiClient.init();
            API_command postApi = ApiClient.retrofit.create(API_command.class);
            ApiClient.logRequest("FragmentMelraRexInfo", "InfoStoreAPI");
            postApi.StoreInformations(AppConfig.companyId, storeId).enqueue(new Callback<InfoStoreResponse>() {
                @Override
                public void onResponse(Call<InfoStoreResponse> call, Response<InfoStoreResponse> response) {
                    String str = "";
                    if (response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                            AppLog.debug("FragmentMelraRexInfo", str);
                        } else {
                            if (response.errorBody() == null) {
                                if (response.body() != null) {
                                    try {
                                        str = new Gson().toJson(response.body());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                                PrefsUtil.putString(getContext(), "infoStore", new Gson().toJson(response.body()));
                                // Marks this bind as coming from the network, so bindStoreInfo
                                // skips writing the course-access store ids.
                                fromNetwork = true;
                                bindStoreInfo(response.body());
                            }
                        }
                    } else if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                str = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", response.raw().request().url().toString(), String.valueOf(response.code()), str);
                        Type type = new TypeToken<InfoStoreResponse>() {
                        }.getType();
                        InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(MainActivity.appContext, "infoStore"), type);
                        bindStoreInfo(infoStoreResponse);
                    }

                    MainActivity mActivity = (MainActivity) getActivity();
                    if (mActivity != null) {
                        mActivity.hideLoading();
                    }
                }

                @Override
                public void onFailure(Call<InfoStoreResponse> call, Throwable t) {
                    ApiClient.logResponse("FragmentMelraRexInfo", "Response", "InfoStoreAPI", "", "", t.getMessage());
                    AppLog.debug("FragmentMelraRexInfo", "onFailure " + t.getMessage());

                    Type type = new TypeToken<InfoStoreResponse>() {
                    }.getType();
                    InfoStoreResponse infoStoreResponse = new Gson().fromJson(PrefsUtil.getString(getContext(), "infoStore"), type);
                    bindStoreInfo(infoStoreResponse);

                    MainActivity mActivity = (MainActivity) getActivity();
                    if (mActivity != null) {
                        mActivity.hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Fills every view from one response and pushes the store id and phone into AppConfig and
     * ResourceUtils values. A null response is ignored. Otherwise it expects a non-empty image
     * list and at least seven opening-time entries, and it reads the nested phone, address and
     * open-time objects without null checks.
     */
    private void bindStoreInfo(InfoStoreResponse response) {
        if (response == null) {
            return;
        }

        // Only the first image is shown, center-cropped to fill the header.
        storeImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        storeImage.setImageURI(response.getImages().get(0).getUrl());

        collapsedTitle.setText(response.getStoreName());
        storeNameText.setText(response.getStoreName());

        // Links are added in a fixed order and only when their URL is non-empty, so the adapter
        // shows from zero to five items in this order. The website link also carries the store
        // name.
        List<ExternalLink> externalLinks = new ArrayList<>();
        if (!TextUtils.isEmpty(response.getFacebookUrl())) {
            externalLinks.add(new ExternalLink(ExternalLink.LinkType.FACEBOOK, response.getFacebookUrl()));
        }
        if (!TextUtils.isEmpty(response.getYoutubeUrl())) {
            externalLinks.add(new ExternalLink(ExternalLink.LinkType.YOUTUBE, response.getYoutubeUrl()));
        }
        if (!TextUtils.isEmpty(response.getInstagramUrl())) {
            externalLinks.add(new ExternalLink(ExternalLink.LinkType.IG, response.getInstagramUrl()));
        }
        if (!TextUtils.isEmpty(response.getLineUrl())) {
            externalLinks.add(new ExternalLink(ExternalLink.LinkType.LINE, response.getLineUrl()));
        }
        if (!TextUtils.isEmpty(response.getWebsiteUrl())) {
            externalLinks.add(new ExternalLink(ExternalLink.LinkType.BROWSER, response.getStoreName(), response.getWebsiteUrl()));
        }
        externalLinkAdapter.setItems(externalLinks);

        phoneText.setText(response.getPhone().getText());

        // The phone number is kept globally in AppConfig and, together with the store id, written
        // as the "pStoreID" and "pStorePhone" string values.
        AppConfig.storePhone = response.getPhone().getText();
        String paramValue = response.getStoreId();
        String paramValue2 = response.getPhone().getText();
        ResourceUtils.setValue(getContext(), "pStoreID", paramValue, "string");
        ResourceUtils.setValue(getContext(), "pStorePhone", paramValue2, "string");

        addressText.setText(response.getAddress().getText());

        clockText.setText(response.getOpenTime().getText());
        // Entries 0 to 6 go to the Monday to Sunday rows, each shown as day and description
        // separated by a tab. A non-empty color marks a row, which is then drawn bold in the theme
        // color; the entry's own color string is not applied. An empty color gives the normal
        // content color and weight. If only entry 2 has a color, only the Wednesday row is bold.
        mondayText.setText(response.getOpenTimeDetail().get(0).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(0).getOpenTimeDesc());
        mondayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(0).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        mondayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(0).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        tuesdayText.setText(response.getOpenTimeDetail().get(1).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(1).getOpenTimeDesc());
        tuesdayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(1).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        tuesdayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(1).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        wednesdayText.setText(response.getOpenTimeDetail().get(2).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(2).getOpenTimeDesc());
        wednesdayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(2).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        wednesdayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(2).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        thursdayText.setText(response.getOpenTimeDetail().get(3).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(3).getOpenTimeDesc());
        thursdayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(3).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        thursdayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(3).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        fridayText.setText(response.getOpenTimeDetail().get(4).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(4).getOpenTimeDesc());
        fridayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(4).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        fridayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(4).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        saturdayText.setText(response.getOpenTimeDetail().get(5).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(5).getOpenTimeDesc());
        saturdayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(5).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        saturdayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(5).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        sundayText.setText(response.getOpenTimeDetail().get(6).getDayOfWeek() + "\t" + response.getOpenTimeDetail().get(6).getOpenTimeDesc());
        sundayText.setTextColor(TextUtils.isEmpty(response.getOpenTimeDetail().get(6).getColor()) ? getContext().getResources().getColor(R.color.color_textView_content) : Color.parseColor(AppConfig.themeColor));
        sundayText.setTypeface(null, !TextUtils.isEmpty(response.getOpenTimeDetail().get(6).getColor()) ? Typeface.BOLD : Typeface.NORMAL);

        // The memo is HTML. API 24 and up use the flag-taking fromHtml overload in compact mode,
        // and older versions use the single-argument overload. LinkMovementMethod makes its links
        // tappable, and they are drawn in blue.
        memoText.setLinkTextColor(Color.BLUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            memoText.setText(Html.fromHtml(response.getMemo(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            memoText.setText(Html.fromHtml(response.getMemo()));
        }
        memoText.setMovementMethod(LinkMovementMethod.getInstance());

        // Skipped when the data came from loadStoreInfoById's network success. Otherwise
        // "pEnableCourseAccessStoreIDs" is set to this store's id when course access is enabled,
        // or to an empty string to clear it.
        if (!fromNetwork) {
            fromNetwork = false;
            String storeIDs = "";
            if (response.isCourseAccessEnabled()) {
                storeIDs = response.getStoreId();
            }
            ResourceUtils.setValue(getContext(), "pEnableCourseAccessStoreIDs", storeIDs, "string");
        }
    }

    /**
     * One listener is shared by all the clickable views and dispatches on view id. Its expanded
     * flag lasts as long as the listener and records whether the hours list is open.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        private boolean expanded = false;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:
                    // Logs the close event before leaving the page through the activity's back
                    // handling.
                    Tracker.getInstance().getLogger().track(AnalyticsEvent.SingleStoreInfo_Close);
                    getActivity().onBackPressed();
                    break;

                case R.id.img_phone_icon:
                case R.id.txt_phone:
                    // Passes the phone text currently displayed, not a stored value.
                    CourseBookingManager.getInstance().showPhoneDialog(getChildFragmentManager(), phoneText.getText().toString());
                    break;

                case R.id.img_address_icon:
                case R.id.txt_address:
                    // The address shown on screen is handed to ListHelper to open.
                    ListHelper listHelper = new ListHelper(getContext());
                    listHelper.openAddress(addressText.getText().toString());

                    break;

                case R.id.img_clock_icon:
                case R.id.img_clock_expand:
                case R.id.txt_clock://Expand

                    // The icon rotates 0 to 180 when opening and 180 to 360 when closing. Alpha
                    // animates the hours container toward 1 when opening and toward 0 when
                    // closing, and both animations run together over 500 ms.
                    ObjectAnimator expandIcon = ObjectAnimator.ofFloat(clockExpandIcon, ImageView.ROTATION,
                            expanded ? 180f : 0, expanded ? 360f : 180f);

                    ObjectAnimator alpha = ObjectAnimator.ofFloat(clockLayout, ImageView.ALPHA, !expanded ? 1 : 0);
                    expandIcon.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The tapped view is disabled until the animation ends, so a second
                            // tap on it can't start an overlapping animation.
                            v.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setEnabled(true);
                            // The new state comes from where the rotation ended: 180 means opened
                            // and 360 means closed. For example, closed, then a tap, ends at 180,
                            // so expanded becomes true and the container turns VISIBLE. The
                            // listener removes itself because each tap builds a new animator.
                            float rotation = (float) expandIcon.getAnimatedValue();
                            expanded = rotation == 180f;
                            clockLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
                            expandIcon.removeListener(this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500);
                    animatorSet.playTogether(expandIcon, alpha);
                    animatorSet.start();

                    break;
            }
        }
    };


    /**
     * Entry point for loading, called from onCreateView and from storeObserver. It clears
     * fromNetwork first and then picks the by-id or company-level request depending on whether
     * storeId is empty.
     */
    private void refreshStoreInfo() {
        fromNetwork = false;
        if (TextUtils.isEmpty(storeId)) {
            loadStoreInfo();
        } else {
            loadStoreInfoById();
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so the notifier no longer holds this observer
        // once the fragment stops.
        super.onStop();

        //取消訂閱通知
        BookingNotifier.getInstance().deleteObserver(storeObserver);
    }

}
