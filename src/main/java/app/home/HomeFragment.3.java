package app.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import config.AppConfig;
import java.util.ArrayList;
import app.banner.BannerItem;
import app.base.BaseFragment;
import app.util.AppLog;
import app.util.ResourceUtils;
import app.util.ViewStyler;

/**
 * Home screen fragment. updateEntryPopulationView() chooses one of eight display modes for the
 * population info, from the store list and stored IDs, and renders it either as an in-page card or
 * through the bottom bar.
 */
public class HomeFragment extends BaseFragment {

    private ImageView logoImage;
    private LinearLayout infoContainer;
    private FrameLayout infoFrame1;
    private FrameLayout infoFrame2;
    private FrameLayout infoFrame3;
    private LinearLayout entryInfoLayout;
    private TextView infoText1;
    private TextView countNowText;
    private TextView countTotalText;
    private LinearLayout.LayoutParams hiddenLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams;
    private TextView entryInfoText;
    private TextView entryInfoInButtonText;
    private TextView entryInfoCountDetailText;
    private int cardStyle; //人數資訊顯示卡片模式ID
    private Context context;
    private TextView altCountTotalText; //人數資訊最大值
    private TextView altCountNowText;
    private View rootView2;
    /**
     * Shared static list read by every HomeFragment instance. Null is handled as "no stores".
     */
    public static ArrayList<BannerItem> bannerList3;
    TextView headerText;
    public static String ACTION_CHECK_IN_BY_NFC = "newpos.starwars.actCheckInByNFC";
    public static String ACTION_CLOSE_NFC = "newpos.starwars.actCloseNFC";

    // 依門市清單與設定決定人數資訊卡片模式，並套用到畫面
    private void updateEntryPopulationView () {
        //【人數資訊】
        cardStyle = 0;
        //客製化主題色
        int colorValue = Color.parseColor(AppConfig.entryColorHex);
        // Uses the application context when the fragment has no host context, so resource and
        // color lookups below still work.
        context = getHostContext() != null ? getHostContext() : MainActivity.appContext;

        // Card views are looked up only for populationType values other than 1, 2 and 3. For those
        // three types, every mode below goes through updateBottomBar() instead and never touches
        // these card fields.
        if (!(AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3)) {
            infoContainer = rootView2.findViewById(R.id.llPopulation);
            infoFrame1 = rootView2.findViewById(R.id.cPopulationType1);
            infoFrame2 = rootView2.findViewById(R.id.cPopulationType2);
            infoFrame3 = rootView2.findViewById(R.id.cPopulationType3);
            infoText1 = rootView2.findViewById(R.id.txtStoreName);
            countNowText = rootView2.findViewById(R.id.txtCountNow);
            countTotalText = rootView2.findViewById(R.id.txtCountTotal);
            entryInfoLayout = rootView2.findViewById(R.id.llPopulation_Entryinfo);
            entryInfoText = rootView2.findViewById(R.id.txtEntryInfo);
            entryInfoInButtonText = rootView2.findViewById(R.id.txtEntryInfo_inBtn);
            entryInfoCountDetailText = rootView2.findViewById(R.id.txtEntryInfo_CountDetail);
        }
        //以下初始化多門市參數
        int storeCount;
        // A null store list is treated the same as an empty one.
        if (HomeFragment.bannerList3 != null) {
            storeCount = HomeFragment.bannerList3.size();
        } else {
            storeCount = 0;
        }
        String storeName = "";
        // Modes 1, 4 and 5 never fill these, so they stay at 0 and the empty name. Modes 2, 3, 6
        // and 7 always copy them from one store.
        int countNow = 0, countTotal = 0, cautionThreshold = 0, fullThreshold = 0;
        Boolean isAdmissionNoticeEnabled = (Boolean) ResourceUtils.getValue(context, "storeNotice_isAdmissionNoticeEnabled", "boolean");
        String focusedStoreId = (String) ResourceUtils.getValue(context, "store_focusID", "string"); //關注店家ID
        String latestStoreId = (String) ResourceUtils.getValue(context, "store_LatestEntryID", "string"); //最後進場店家ID
        AppLog.d("FragmentHome", "關注店家     : " + focusedStoreId);
        AppLog.d("FragmentHome", "最後進場店家  : " + latestStoreId);
        // Unboxes the stored notice flag, so it must come back as a non-null Boolean. With an
        // empty or null store list and the flag off, the whole selection is skipped and the mode
        // stays 0.
        if (storeCount != 0 || isAdmissionNoticeEnabled) {
            if (storeCount == 0 && isAdmissionNoticeEnabled) { //模式1：無門市清單，已啟用進場通知
                cardStyle = 1;
            } else if (storeCount > 0 && isAdmissionNoticeEnabled && !AppConfig.showMultiStore) { //模式2：取第一間店
                // Without multi-store display, only the first store in the list is shown. This
                // covers modes 2 and 3.
                storeName = HomeFragment.bannerList3.get(0).getStoreName();
                countNow = HomeFragment.bannerList3.get(0).getCountNow();
                countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                cardStyle = 2;
            } else if (storeCount > 0 && !isAdmissionNoticeEnabled && !AppConfig.showMultiStore) { //模式3：取第一間店
                storeName = HomeFragment.bannerList3.get(0).getStoreName();
                countNow = HomeFragment.bannerList3.get(0).getCountNow();
                countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                cardStyle = 3;
            } else {
                // Reached only when the list has at least one store and showMultiStore is true.
                // Modes 1, 2 and 3 take every other combination, so get(0) below cannot hit an
                // empty list.
                storeName = "";
                if (AppConfig.showMultiStore) {
                    if (isAdmissionNoticeEnabled) {
                        // With a single store there is nothing to choose, so focus and last-entry
                        // IDs are not consulted.
                        if (storeCount == 1) {
                            storeName = HomeFragment.bannerList3.get(0).getStoreName();
                            countNow = HomeFragment.bannerList3.get(0).getCountNow();
                            countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                            cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                            fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                            cardStyle = 6;
                        } else {
                            // Multi-store with notices on follows this precedence: focused store
                            // first, then last-entry store, then mode 4. Each loop stops at the
                            // first store whose ID matches, so a duplicate ID later in the list is
                            // ignored.
                            if (focusedStoreId!= null && !focusedStoreId.equals("")) {
                                boolean isMerchantIdFound = false;
                                // 根據商家ID, 找到關注的門市ID 的店家資訊
                                for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                    // Calling equals on the saved ID means a store with a null ID
                                    // simply does not match.
                                    if (focusedStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                        storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                        countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                        countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                        cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                        fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                        AppLog.d("FragmentHome", "  -> 找到關注店家 : " + storeName);
                                        isMerchantIdFound = true;
                                        break;
                                    }
                                }
                                // Once a focused store is set but absent from the list, the
                                // last-entry store is used as a fallback. No session check is made
                                // on this path, unlike the no-focus path below.
                                if (!isMerchantIdFound) {
                                    if (latestStoreId!= null && !latestStoreId.equals("")) {
                                        boolean isOrderMerchantIdFound = false;
                                        // 根據商家ID, 找到進場門市 的店家資訊
                                        for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                            if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                                storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                                countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                                countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                                cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                                fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                                AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                                isOrderMerchantIdFound = true;
                                                break;
                                            }
                                        }
                                        // The focused store is missing, and the last-entry ID is
                                        // set but also not in the list.
                                        if (!isOrderMerchantIdFound) {//有設置關注店家，但找不到關注店家，也找不到最後進場店家
                                            cardStyle = 4;
                                        } else { //有設置關注店家，但找不到關注店家，但找到最後進場店家
                                            cardStyle = 6;
                                        }
                                    } else {
                                        //有設置關注店家，但找不到關注店家，最後進場店家為無
                                        cardStyle = 4;
                                    }
                                } else {
                                    cardStyle = 6;
                                }
                            } else { // 沒有關注店家的狀況
                                // Login is judged only by sessionId being non-null, read from
                                // MainActivity.appContext. Without a session, a stored last-entry
                                // ID is ignored and the mode falls to 4.
                                if((String) ResourceUtils.getValue(MainActivity.appContext, "sessionId","string") != null && latestStoreId!= null && !latestStoreId.equals("")) {
                                    //有會員且有最後進場店家
                                    boolean isOrderMerchantIdFound = false;
                                    // 根據商家ID, 找到進場門市 的店家資訊
                                    for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                        if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                            storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                            countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                            countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                            cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                            fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                            AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                            isOrderMerchantIdFound = true;
                                            break;
                                        }
                                    }
                                    if (!isOrderMerchantIdFound) {
                                        cardStyle = 4;
                                    } else {
                                        //模式6：有進場店家
                                        cardStyle = 6;
                                    }
                                } else { // 本機「無登入會員」或「無最後進場店家」
                                    cardStyle = 4;
                                }
                            }
                        }
                    } else {
                        // The no-notice side mirrors the notice side. A found store gives mode 7
                        // instead of 6, and no store gives mode 5 instead of 4.
                        if (storeCount == 1) {
                            storeName = HomeFragment.bannerList3.get(0).getStoreName();
                            countNow = HomeFragment.bannerList3.get(0).getCountNow();
                            countTotal = HomeFragment.bannerList3.get(0).getCountTotal();
                            cautionThreshold = HomeFragment.bannerList3.get(0).getCautionThreshold();
                            fullThreshold = HomeFragment.bannerList3.get(0).getFullThreshold();
                            cardStyle = 7;
                        } else {
                            // Same precedence as the notice branch: focused store, then last-entry
                            // store, then mode 5.
                            if (focusedStoreId!= null && !focusedStoreId.equals("")) {
                                boolean isMerchantIdFound = false;
                                // 根據商家ID, 找關注店家
                                for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                    if (focusedStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                        storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                        countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                        countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                        cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                        fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                        AppLog.d("FragmentHome", "  -> 找到關注店家 : " + storeName);
                                        isMerchantIdFound = true;
                                        break;
                                    }
                                }
                                if (isMerchantIdFound) {
                                    //模式7：有關注的店家
                                    cardStyle = 7;
                                } else {
                                    //有設置關注店家，但找不到關注店家
                                    if(latestStoreId!= null && !latestStoreId.equals("")) {
                                        boolean isOrderMerchantIdFound = false;
                                        // 根據商家ID, 找最後進場店家
                                        for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                            if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                                storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                                countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                                countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                                cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                                fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                                AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                                isOrderMerchantIdFound = true;
                                                break;
                                            }
                                        }

                                        if (isOrderMerchantIdFound) {
                                            //模式7：顯示最後進場店家
                                            cardStyle = 7;
                                        } else {
                                            cardStyle = 5;
                                        }
                                    } else { //無最後進場店家
                                        cardStyle = 5;
                                    }
                                }
                            } else { // 沒有關注店家的狀況
                                // As in the notice branch, the last-entry store counts only while
                                // sessionId is non-null. Otherwise the mode is 5.
                                if((String) ResourceUtils.getValue(MainActivity.appContext, "sessionId","string") != null && latestStoreId!= null && !latestStoreId.equals("")) {
                                    boolean isOrderMerchantIdFound = false;
                                    // 根據商家ID, 找最後進場店家
                                    for (int index = 0; index < HomeFragment.bannerList3.size(); index++) {
                                        if (latestStoreId.equals(HomeFragment.bannerList3.get(index).getStoreId())) {
                                            storeName = HomeFragment.bannerList3.get(index).getStoreName();
                                            countNow = HomeFragment.bannerList3.get(index).getCountNow();
                                            countTotal = HomeFragment.bannerList3.get(index).getCountTotal();
                                            cautionThreshold = HomeFragment.bannerList3.get(index).getCautionThreshold();
                                            fullThreshold = HomeFragment.bannerList3.get(index).getFullThreshold();
                                            AppLog.d("FragmentHome", "  -> 找到最後進場店家 : " + storeName);
                                            isOrderMerchantIdFound = true;
                                            break;
                                        }
                                    }

                                    if(isOrderMerchantIdFound) {
                                        //模式7：顯示最後進場店家
                                        cardStyle = 7;
                                    } else {
                                        cardStyle = 5;
                                    }
                                } else { // 本機「無登入會員」或「無最後進場店家」
                                    cardStyle = 5;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // There are no stores and the admission notice is off, so the info block is hidden in
            // the card layout.
            cardStyle = 0;
        }

        AppLog.d("FragmentHome", ">>>>> modeID : " + cardStyle);

        // Every case first checks populationType 1–3. If it matches, the bottom bar is used and
        // the card views are left alone. Modes 2, 3, 6 and 7 also write counts into the alt text
        // views, which this method does not look up.
        switch (cardStyle) {
            case 0: //模式0
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                } else {
                    //隱藏.人數資訊區塊(單店;多店)
                    infoContainer.setVisibility(View.GONE);
                }
                break;
            case 1: //模式1：無任何店家
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                // Frames are shown or collapsed by swapping layout params, not visibility. In each
                // mode exactly one of the three frames gets itemLayoutParams and a click listener.
                infoFrame1.setLayoutParams(itemLayoutParams);
                infoFrame1.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoInButtonText, colorValue);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                // Mode 1 shows only the first frame. The entry-info row stays hidden even though
                // notices are on.
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 2: //模式2
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    // The full threshold is tested before the caution threshold, so a count that
                    // meets both shows red. A threshold of -1 disables that check. Example:
                    // caution 30, full 50 gives red at 50, orange at 40 and the default color at
                    // 20.
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        // The bottom bar's normal color comes from AppConfig.defaultTextColorHex.
                        // The card below uses the color_textView_content resource instead.
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                // Modes 2, 6 and 7 use the second frame to show a store name and live counts.
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                // Modes 2, 6 and 7 label the frame with the chosen store's name.
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                // The row and the visible frame share shortcutClickListener, so either tap leads
                // to the same handler.
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 3: //模式3
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                // Mode 3 shows a fixed title string in place of the store name.
                infoText1.setText(R.string.fragment_entry_info_check_population_title);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 4: //模式4
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                // Modes 4 and 5 show only the third frame, used when no specific store could be
                // picked from a multi-store list.
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(itemLayoutParams);
                infoFrame3.setOnClickListener(shortcutClickListener);
                // Only the third frame's detail text takes the custom theme color here. Counts are
                // not shown in this frame.
                ViewStyler.applyColor(entryInfoCountDetailText, colorValue);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 5: //模式5
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    break;
                }
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(hiddenLayoutParams);
                infoFrame3.setLayoutParams(itemLayoutParams);
                infoFrame3.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoCountDetailText, colorValue);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            case 6: //模式6
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }

                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);

                //*進場資訊顯示區塊*
                entryInfoLayout.setVisibility(View.VISIBLE);
                entryInfoLayout.setOnClickListener(shortcutClickListener);
                ViewStyler.applyColor(entryInfoText, colorValue);
                break;
            case 7: //模式7
                if (AppConfig.populationType == 1 || AppConfig.populationType == 2 || AppConfig.populationType == 3) {
                    updateBottomBar();
                    altCountNowText.setText(String.valueOf(countNow));
                    altCountTotalText.setText(String.valueOf(countTotal));
                    if (countNow >= fullThreshold && fullThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                    } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                        altCountNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                    } else {
                        altCountNowText.setTextColor(Color.parseColor(AppConfig.defaultTextColorHex));
                    }
                    break;
                }
                //*主View顯示區塊*
                infoContainer.setVisibility(View.VISIBLE);
                infoFrame1.setLayoutParams(hiddenLayoutParams);
                infoFrame2.setLayoutParams(itemLayoutParams);
                infoFrame2.setOnClickListener(shortcutClickListener);
                infoText1.setText(storeName);
                countNowText.setText(String.valueOf(countNow));
                countTotalText.setText(String.valueOf(countTotal));
                //現在人數在閥值範圍內字體變色
                if (countNow >= fullThreshold && fullThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF0000));
                } else if (countNow >= cautionThreshold && cautionThreshold != -1) {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_FFFF9100));
                } else {
                    countNowText.setTextColor(context.getResources().getColor(R.color.color_textView_content));
                }
                infoFrame3.setLayoutParams(hiddenLayoutParams);
                entryInfoLayout.setVisibility(View.GONE);
                break;
            // cardStyle is always set to 0–7 above, so nothing reaches this branch.
            default:
                break;
        }
    }
}
