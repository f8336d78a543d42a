package app.home;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.data.response.BannerPictureResponse;
import com.galdetia.doraemon.data.response.course.BookingOrderInfoResponse;
import com.galdetia.doraemon.data.response.theme.ThemeInfoResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import app.util.AppLog;
import app.util.ErrorDialog2;
import app.util.NetworkUtil;
import app.util.PrefsUtil;
import app.adapter.CourseRecordAdapter;
import api.ApiClient;
import config.AppConfig;
import account.AccountStatusResponse;
import graphics.ColorUtil;
import base.BaseFragment;

/**
 * Home screen that loads banner slides, the current booking order and the account status, and
 * styles them from the theme saved in preferences.
 */
public class HomeFragment extends BaseFragment {

    /**
     * These statics are shared across instances. loadBookingOrder reads bookingId and accountNo,
     * and writes extraCardNo.
     */
    public static ArrayList<model.BannerData> bannerList3;
    public static String bookingId = "";
    public static String accountNo = "";
    public static String ACTION_SET_TIME_CARD_INFO = "newpos.starwars.actSetTimeCardInfo";
    public static String ACTION_ENTRY_BY_NFC = "newpos.starwars.actEntryByNFC";
    public static String ACTION_CHECK_IN_BY_NFC = "newpos.starwars.actCheckInByNFC";
    public static String extraCardNo = "";
    private ViewPager bannerPager;
    private banner.BannerAdapter bannerAdapter;
    private int bannerPosition;
    private RecyclerView bannerList;
    private RecyclerView bannerList2;
    private RecyclerView bannerHolder;
    private TextView titleText;
    private TextView titleText2;
    private ImageView logoImage;
    private ImageView avatarImage2;
    private banner.DotIndicatorAdapter bannerStepAdapter;
    private RecyclerView courseList;
    private CourseRecordAdapter courseAdapter;
    private ImageView activeDaysImage;
    private TextView emptyText;
    private ViewGroup bookingContainer;
    private ConstraintLayout bookingCardLayout;
    private TextView entryText;
    private TextView badgeText1;
    private TextView bookingCountText;
    private TextView bookingStatusText;

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the views can be updated
     * directly inside onResponse.
     */
    private void loadBanner() {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BannerPictureAPI");
        Call<BannerPictureResponse> call = apiService.BannerPicture(AppConfig.apiKey);
        call.enqueue(new retrofit2.Callback<BannerPictureResponse>() {
            @Override
            public void onResponse(Call<BannerPictureResponse> call, Response<BannerPictureResponse> response) {
                String responseData = "";
                String responseCode = "";
                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);
                    } else if (response.errorBody() == null) {
                        if (response.body()!=null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);

                        // The theme is applied before the items reach the adapters, so the first
                        // binding already uses the stored position, frame style and dot style.
                        applyBannerTheme();
                        ArrayList<banner.BannerItem> list = new ArrayList<>();
                        // Expects a non-null body and slideshow list here. Each slide's photo
                        // supplies the image URL and the title used as the description.
                        for (BannerPictureResponse.SlideshowBean s : response.body().getSlideshow()) {
                            banner.BannerItem item = new banner.BannerItem();
                            item.setImageUrl(s.getPhoto().getImageUrl());
                            item.setDescription(s.getPhoto().getTitle());
                            item.setLinkUrl(s.getLinkURL());
                            list.add(item);
                        }
                        // The dot count always equals the slide count. An empty list hides both
                        // the banner list and the dot holder instead of showing an empty strip.
                        bannerStepAdapter.setCount(list.size());
                        bannerList.setVisibility(list.isEmpty()? View.GONE : View.VISIBLE);
                        bannerHolder.setVisibility(list.isEmpty()? View.GONE : View.VISIBLE);
                        bannerAdapter.setItems(list);
                        // The server interval is in seconds and the adapter takes milliseconds, so
                        // a value of 5 becomes 5000.
                        bannerAdapter.setInterval(response.body().getInterval()*1000);
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (response.errorBody() != null) {
                            try {
                                responseData = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                    }
                }
            }

            @Override
            public void onFailure(Call<BannerPictureResponse> call, Throwable t) {
                // A network failure is only logged. The banner keeps whatever it showed before.
                ApiClient.logResponse("FragmentHome", "Response", "BannerPictureAPI", "", "", t.getMessage());
                AppLog.info("FragmentHome", "onFailure " + t.getMessage());
            }

        });
    }

    /**
     * Reads the theme JSON saved under "THEME_DATA". Gson returns null for a missing or empty
     * string, which leads to the default placement in the else branch.
     */
    private void applyBannerTheme() {
        String json = PrefsUtil.getString(getContext(), "THEME_DATA");
        Type type = new TypeToken<ThemeInfoResponse>() {}.getType();
        ThemeInfoResponse theme = new Gson().fromJson(json, type);
        if (theme != null) {
            String bannerTitle = theme.getBannerTheme().getBannerTitle();
            int bannerPosition = theme.getBannerTheme().getBannerPosition();
            String bannerFrameColor = theme.getBannerTheme().getBannerFrameColor();
            int bannerFrameStyle = theme.getBannerTheme().getBannerFrameStyle();
            int bannerDotStyle = theme.getBannerTheme().getBannerDotStyle();
            // The banner title is only set for theme style 2. An empty title hides the view; other
            // styles leave the title as laid out.
            if (AppConfig.themeStyle == 2) {
                if (TextUtils.isEmpty(bannerTitle)) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setText(bannerTitle);
                    titleText.setTextColor(Color.WHITE);
                }
            }
            // 更新ConstraintLayout的对齐方式，同时考虑水平和垂直方向
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerHolder.getLayoutParams();

            // 根据bannerDotStyle设置不同的占比
            if (bannerDotStyle == 1) {
                // ConstraintLayout biases run from 0 (start/top) to 1 (end/bottom). Dot style 1
                // keeps the dots near the bottom, centred or nudged slightly left or right.
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 中心
                        params.verticalBias = 0.98f; // 底部
                        break;
                    case 1:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 中心
                        params.verticalBias = 0.92f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 0.95f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.98f; // 底部
                        break;
                }
            } else if (bannerDotStyle == 2) {
                // Dot style 2 keeps the dots near the bottom and close to the left edge. Only the
                // default case centres them.
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.04f; // 偏左
                        params.verticalBias = 0.98f; // 底部
                        break;
                    case 1:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.12f; // 偏左
                        params.verticalBias = 0.92f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.04f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.12f; // 偏左
                        params.verticalBias = 0.95f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.98f; // 底部
                        break;
                }
            } else if (bannerDotStyle == 3) {
                // Dot style 3 moves the dots near the top. Only the default case puts them near
                // the bottom.
                switch (bannerPosition) {
                    case 0:
                        // 顶部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 0.06f; // 顶部
                        break;
                    case 1:
                        // 顶部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 0.03f; // 顶部
                        break;
                    case 2:
                        // 顶部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 0.04f; // 顶部
                        break;
                    case 3:
                        // 顶部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 0.04f; // 顶部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 0.94f; // 底部
                        break;
                }
            } else {
                switch (bannerPosition) {
                    case 0:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 1.38f; // 底部
                        break;
                    case 1:
                        // 底部对齐-居中
                        params.horizontalBias = 0.5f; // 居中
                        params.verticalBias = 1.12f; // 底部
                        break;
                    case 2:
                        // 底部对齐-向左偏移
                        params.horizontalBias = 0.4f; // 偏左
                        params.verticalBias = 1.45f; // 底部
                        break;
                    case 3:
                        // 底部对齐-向右侧偏移
                        params.horizontalBias = 0.6f; // 偏右
                        params.verticalBias = 1.45f; // 底部
                        break;
                    default:
                        // 默认底部对齐-居中
                        params.horizontalBias = 0.5f;
                        params.verticalBias = 1.28f; // 底部
                        break;
                }
            }

            // Setting the params back requests a new layout. Changing the bias fields alone would
            // not move the holder.
            bannerHolder.setLayoutParams(params);

            // The adapters receive the stored position, frame style, frame colour and dot style.
            // The dot adapter also receives the global theme style.
            bannerAdapter.applyTheme(bannerPosition, bannerFrameStyle, bannerFrameColor);
            bannerStepAdapter.applyTheme(AppConfig.themeStyle, bannerDotStyle);
        } else {
            // 更新ConstraintLayout的对齐方式，同时考虑水平和垂直方向
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bannerHolder.getLayoutParams();

            // 底部对齐-居中
            params.horizontalBias = 0.5f; // 中心
            params.verticalBias = 1.38f; // 底部

            bannerHolder.setLayoutParams(params);
        }
    }


    /**
     * Returns without showing the loading indicator when there is no connection. Once the
     * indicator is shown, every response path and the failure path must hide it again.
     */
    private void loadBookingOrder() {
        // 首先检查网络连接
        if (!NetworkUtil.isConnected(getContext(), 0)) {
            return;
        }
        if ((MainActivity) getActivity() != null) {
            ((MainActivity) getActivity()).showLoading();
        }

        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "BookingOrderInfoAPI");
        // bookingId is static and must be set before this call. It is sent as it stands, even when
        // it is empty.
        Call<BookingOrderInfoResponse> call = apiService.BookingOrderInfo(AppConfig.apiKey, bookingId);
        call.enqueue(new retrofit2.Callback<BookingOrderInfoResponse>() {
            @Override
            public void onResponse(Call<BookingOrderInfoResponse> call, Response<BookingOrderInfoResponse> response) {
                String responseData = "";
                String responseCode = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);
                    } else if (response.errorBody() == null) {
                        if (response.body()!=null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", response.body().toString());

                        // Takes the card number of the first booking item only, so the response
                        // must carry at least one booking item. It is stored in the static field
                        // before the check-in call below runs.
                        extraCardNo = response.body().getBookingItems().get(0).getCardNo();
                        submitNfcCheckIn(0, accountNo, "", "");

                    }
                } else {
                     if (!response.isSuccessful()) {
                         if (response.errorBody() != null) {
                             try {
                                 responseData = response.errorBody().string();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         }
                         responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI",
                               response.raw().request().url().toString(), responseCode, responseData);
                        // For 400, 401 and 403 the server's error text goes to the dialog. Every
                        // other code gets the generic dialog with no message.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            ErrorDialog2 dialog = new ErrorDialog2(getContext(), itemClickListener, true, response.isSuccessful(), responseData, 0);
                        } else {
                            ErrorDialog2 dialog = new ErrorDialog2(getContext(), itemClickListener, false, false, null, 0);
                        }
                     }
                }
                // Sits after both branches so the loading indicator is hidden on every response
                // outcome, whether it succeeded or failed.
                if ((MainActivity) getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
            }

            @Override
            public void onFailure(Call<BookingOrderInfoResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "BookingOrderInfoAPI", "", "", t.getMessage());
                // Any transport failure shows the generic dialog with no server message.
                ErrorDialog2 dialog = new ErrorDialog2(getContext(), itemClickListener, false, false, null, 0);
                AppLog.info("FragmentHome","onFailure " + t.getMessage());

                    if ((MainActivity) getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }
            }

        });
    }

    /**
     * Reads the same stored theme as applyBannerTheme. It styles the booking header, status and
     * count texts, and the course list adapter.
     */
    private void applyBookingTheme() {
        String json = PrefsUtil.getString(getContext(), "THEME_DATA");
        Type type = new TypeToken<ThemeInfoResponse>() {}.getType();
        ThemeInfoResponse theme = new Gson().fromJson(json, type);
        if (theme != null) {
            String bookingTitle = theme.getBookingTheme().getBookingTitle();
            int bookingStyle = theme.getBookingTheme().getBookingStyle();
            int bookingBoxShadow = theme.getBookingTheme().getBookingBoxShadow();
            int bookingFrameStyle = theme.getBookingTheme().getBookingFrameStyle();
            int bookingCoachStyle = theme.getBookingTheme().getBookingCoachStyle();
            boolean isCustomColorUse = theme.getBookingTheme().getIsCustomColorUse();

            if (AppConfig.themeStyle == 2) {
                if (TextUtils.isEmpty(bookingTitle)) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setText(bookingTitle);
                    emptyText.setTextColor(Color.WHITE);
                }
            } else {
                // Booking styles other than 1, 2 and 3 get the recent-order header in white.
                if (bookingStyle != 1 && bookingStyle != 2 && bookingStyle != 3) {
                    emptyText.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFFFF));
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                } else if (bookingStyle == 1) {
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                    // The text alpha is (int)(255 * 0.87) = 221. For styles 2 and 3 below, 0.56
                    // gives (int)142.8 = 142.
                    emptyText.setTextColor(ColorUtil.withAlpha(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.87f)));
                } else if (bookingStyle == 2 || bookingStyle == 3) {
                    emptyText.setText(getContext().getResources().getString(R.string.multiui_recent_order));
                    emptyText.setTextColor(ColorUtil.withAlpha(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.56f)));
                    emptyText.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFFFF));
                }
            }


            if (bookingStyle == 1 | bookingStyle == 2) {
                // Styles 1 and 2 get a transparent card. Style 3 gets the dark rounded shadow
                // background; other styles keep the current background.
                bookingCardLayout.setBackgroundResource(R.color.color_transparent);
            } else if (bookingStyle == 3) {
                bookingCardLayout.setBackgroundResource(R.drawable.background_item_round_shadow_dark);
            }

            // This reads the bannerPosition field, not the theme value read in applyBannerTheme. A
            // positive value shows the status text and keeps the count's space with INVISIBLE.
            // Booking style 0 then hides the status text again.
            if (bannerPosition > 0) {
                if (bookingStyle == 0 || bookingStyle == 1 || bookingStyle == 2 || bookingStyle == 3) {
                    if (AppConfig.themeStyle == 0 || AppConfig.themeStyle == 1 || AppConfig.themeStyle == 2 || AppConfig.themeStyle == 3) {
                        bookingStatusText.setVisibility(View.VISIBLE);
                        bookingCountText.setVisibility(View.INVISIBLE);
                    }

                    if (AppConfig.themeStyle == 1) {
                        // Color.parseColor throws on a malformed string, so the configured colours
                        // must be valid "#RRGGBB" or "#AARRGGBB" values before any theme is
                        // applied.
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.primaryColor));
                    } else if (AppConfig.themeStyle == 2) {
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.secondaryColor));
                    } else if (AppConfig.themeStyle == 3) {
                        bookingStatusText.setTextColor(Color.parseColor(AppConfig.accentColor));
                    }
                }
                if (bookingStyle == 0) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a banner position, only booking style 1 shows the count, tinted with the
                // primary colour. Every other style hides both texts.
                if (bookingStyle == 1) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                    bookingCountText.setVisibility(View.VISIBLE);
                    bookingCountText.setTextColor(Color.parseColor(AppConfig.primaryColor));
                } else if (bookingStyle == 0 || bookingStyle == 2 || bookingStyle == 3) {
                    bookingStatusText.setVisibility(View.INVISIBLE);
                    bookingCountText.setVisibility(View.INVISIBLE);

                }
            }

            //course背景、框框、string、外觀
            int bg;
            int frame;
            int text;
            int emptyViewColor;
            int itemVisibility;
            float cornerRadius = 0f;
            float elevation = 0f;
            // With custom colours off, the frame and text both use the primary colour at alpha
            // 128, and list items stay hidden.
            if (isCustomColorUse) {
                if (bookingStyle == 1){
                    // The background passes the primary colour and black at alpha 102 (255 * 0.4)
                    // to blend with a ratio of 0.5. The empty view reuses the same colour.
                    bg = ColorUtil.blend(Color.parseColor(AppConfig.primaryColor), ColorUtil.withAlpha(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.4f)), 0.5f);
                    // The frame uses the primary colour at alpha 127, since (int)(255 * 0.5)
                    // truncates 127.5. The non-custom branch below uses a fixed 128.
                    frame = ColorUtil.withAlpha(Color.parseColor(AppConfig.primaryColor), (int)(255 * 0.5f));
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_FFFFFFFF);
                    itemVisibility = View.GONE;
                } else if (bookingStyle == 2 || bookingStyle == 3) {
                    bg = ColorUtil.blend(Color.parseColor(AppConfig.primaryColor), ColorUtil.withAlpha(getContext().getResources().getColor(R.color.color_FF000000), (int)(255 * 0.4f)), 0.5f);
                    frame = Color.parseColor(AppConfig.primaryColor);
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_FFFFFFFF);
                    itemVisibility = View.GONE;
                } else {  // 其他 預設
                    bg = getContext().getResources().getColor(R.color.color_layout_background);
                    frame = getContext().getResources().getColor(R.color.color_layout_background);
                    emptyViewColor = bg;
                    text = getContext().getResources().getColor(R.color.color_layout_background);
                    itemVisibility = View.VISIBLE;
                }
            } else{
                bg = getContext().getResources().getColor(R.color.color_layout_background);
                frame = ColorUtil.withAlpha(Color.parseColor(AppConfig.primaryColor), 128);
                emptyViewColor = bg;
                text = ColorUtil.withAlpha(Color.parseColor(AppConfig.primaryColor), 128);
                itemVisibility = View.GONE;
            }


            // Frame styles 0 to 2 map to corner radii 0, 30 and 70. Any other value keeps the
            // initial 0.
            switch (bookingFrameStyle) {
                case 0:
                    cornerRadius = 0f;
                    break;
                case 1:
                    cornerRadius = 30f;
                    break;
                case 2:
                    cornerRadius = 70f;
                    break;
            }

            // Coach styles 0 to 3 map to elevations 0, 30, 70 and 200. Any other value keeps the
            // initial 0.
            switch (bookingCoachStyle) {
                case 0:
                    elevation = 0f;
                    break;
                case 1:
                    elevation = 30f;
                    break;
                case 2:
                    elevation = 70f;
                    break;
                case 3:
                    elevation = 200f;
                    break;
            }

            courseAdapter.setStyle(bookingStyle, cornerRadius, bg, emptyViewColor, 0, elevation, frame, text, itemVisibility, bookingBoxShadow, isCustomColorUse);
        } else {
            // Only this branch creates the adapter. When a theme is stored, courseAdapter must
            // already exist, because that branch only restyles it. An item with no order id opens
            // the MY tab at position 1; otherwise its booking record is shown.
            courseAdapter = new CourseRecordAdapter(new ArrayList<>()) {
                @Override
                public void onItemClick(CourseRecordAdapter.RecordItem item) {
                    if (TextUtils.isEmpty(item.getOrderId())) {
                        ((MainActivity) getActivity()).selectTabAndScroll(MainActivity.TabType.MY, 1);
                    } else {
                       ((MainActivity) getActivity()).showBookingRecord(item.getOrderId());
                    }
                }
            };
            bookingStatusText.setVisibility(View.INVISIBLE);
            bookingCountText.setVisibility(View.INVISIBLE);
        }

        // Attached in both branches, so the list always ends up with the current adapter.
        courseList.setAdapter(courseAdapter);
    }

    private void loadAccountStatus(String COOKIE_ACCOUNT_ID, String COOKIE_USER_ID) {
        ApiClient.init();
        API_command apiService = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "getAccountStatus_API");

        Call<AccountStatusResponse> call = apiService.getAccountStatus(COOKIE_ACCOUNT_ID, COOKIE_USER_ID);

        call.enqueue(new retrofit2.Callback<AccountStatusResponse>() {
            @Override
            public void onResponse(Call<AccountStatusResponse> call, Response<AccountStatusResponse> response) {
                String responseData = "";
                String responseCode = "";

                if (response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        try {
                            responseData = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);
                        AppLog.info("FragmentHome", responseData);

                    } else {
                        if (response.body() != null) {
                            try {
                                responseData = new Gson().toJson(response.body());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);

                        showAccountDialogIfNeeded(response.body());
                    }
                } else {
                    if (!response.isSuccessful()) {
                        if (response.errorBody() != null) {
                            try {
                                responseData = response.errorBody().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        responseCode = String.valueOf(response.code());
                        ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API",
                                response.raw().request().url().toString(), responseCode, responseData);

                        String mag = "";
                        // For 400, 401 and 403 the account counts as a new member ("新會員"). Any
                        // code only produces a warning log, with no dialog.
                        if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                            mag = "新會員";
                        } else {
                            mag = "onFailure code = " + response.code();
                        }
                        AppLog.warn("FragmentHome", mag);
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountStatusResponse> call, Throwable t) {
                ApiClient.logResponse("FragmentHome", "Response", "getAccountStatus_API", "", "", t.getMessage());
                // Transport failures are only logged; no dialog or retry follows.
                AppLog.warn("FragmentHome", "onFailure " + t.getMessage());
            }
        });
    }
}
