package app.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bookfastpos.rhythmeast.R;
import com.google.gson.Gson;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.command.API_command;
import com.galdetia.doraemon.utils.MovableFloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.AdAdapter;
import app.adapter.CustomShortcutAdapter;
import app.adapter.PassItemModel;
import app.adapter.ShortcutAdapter;
import base.BaseFragment;
import config.AppConfig;
import dialog.MessageDialog;
import member.MemberInfoResponse;
import network.ApiClient;
import passcard.PassCardResponse;
import population.PopulationCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import setting.BaseSettingResponse;
import store.BannerItem;
import app.util.AppLog;
import app.util.ResourceUtils;

public class HomeFragment extends BaseFragment {

    private Context context;
    ImageView giftBoxImage;
    private ViewGroup container2;
    FrameLayout contentFrame;
    FrameLayout activityFrame;
    private ShortcutAdapter cardAdapter;

    private ViewPager bannerPager;
    /**
     * Static, so every instance and hideFloatingButton share the same button.
     */
    private static MovableFloatingActionButton floatingButton;

    private RecyclerView customShortcutList;
    private CustomShortcutAdapter bannerAdapter2;

    private ImageView imgIntroTeacher2;
    private TextView titleText2;
    private ImageView avatarImage2;
    private TextView headerText2;

    private ImageView memberImage;
    private TextView badgeText5;
    private ImageView activeDaysImage;
    private TextView countText;

    private RecyclerView adsList;
    private AdAdapter adFrameView;
    private TextView adTitleView;

    TextView headerText;

    private ImageView newsIcon;

    private ImageView entryInfoImage;

    /**
     * Action of the broadcast sent by storePopulation once the population list changes.
     */
    public static String ACTION_REFRESH_POPULATION_DATA = "newpos.starwars.actRefreshPopulationData";

    private static int entryCount = 0;

    /**
     * Shared across instances and rebuilt by each storePopulation call.
     */
    public static ArrayList<BannerItem> bannerList3;

    View rootView;

    // Picks the card to use automatically from the member's cards; -1 when none fits
    private int findAutoSelectCardIndex(ArrayList<PassCardResponse.PassCard> cards) {
        int size = cards.size();
        int index = 0;
        int selected;
        // A single card is always picked, whatever its type or state.
        if (size == 1) {
            String type = cards.get(0).getType().toString();
            if ((!type.equals("unlimited") || !cards.get(0).isAvailable()) && (!type.equals("time") || !(cards.get(0).getRemaining() > 0.0))) {
                type.equals("course");
            }
            selected = 0;
        } else {
            if (cards.size() == 2) {
                int unlimitedCount = 0;
                int timeCount = 0;
                int courseCount = 0;
                selected = 0;
                int inactiveCount = 0;
                int timeIndex = 0;
                int courseIndex = 0;
                // Each card lands in exactly one bucket, checked in this order: available
                // unlimited, unavailable unlimited, time with remaining above 0, course. A time
                // card with nothing left, or any other type, is counted nowhere and does not block
                // the rules below.
                for (; index < cards.size(); index++) {
                    String type = cards.get(index).getType().toString();
                    if (type.equals("unlimited") && cards.get(index).isAvailable()) {
                        unlimitedCount++;
                        selected = index;
                    } else if (type.equals("unlimited") && !cards.get(index).isAvailable()) {
                        inactiveCount++;
                    } else if (type.equals("time") && cards.get(index).getRemaining() > 0.0) {
                        timeCount++;
                        timeIndex = index;
                    } else if (type.equals("course")) {
                        courseCount++;
                        courseIndex = index;
                    }
                }
                // Two available unlimited cards never auto-select; this falls through to -1.
                if (unlimitedCount != 2) {
                    // One available unlimited card is picked when the other card is a time card
                    // with time left, a course card, or a card that lands in no bucket.
                    if (unlimitedCount == 1 && timeCount == 1
                            || unlimitedCount == 1 && courseCount == 0 && timeCount == 0 && inactiveCount == 0
                            || unlimitedCount == 1 && courseCount == 1 && timeCount == 0 && inactiveCount == 0) {
                        return selected;
                    }
                    // An available unlimited card paired with an unavailable one gives -1, not the
                    // available card.
                    if (unlimitedCount != 1 || courseCount != 0 || timeCount != 0 || inactiveCount != 1) {
                        // An unavailable unlimited card with a time card that has time left picks
                        // the time card.
                        if (unlimitedCount == 0 && courseCount == 0 && timeCount == 1 && inactiveCount == 1) {
                            return timeIndex;
                        }
                        if (unlimitedCount != 0 || courseCount != 0 || timeCount != 0 || inactiveCount != 1) {
                            // An unavailable unlimited card with a course card picks the course
                            // card only while entryCount is above 0; otherwise the result is -1.
                            if (unlimitedCount == 0 && courseCount == 1 && timeCount == 0 && inactiveCount == 1) {
                                if (entryCount > 0) {
                                    return courseIndex;
                                }
                            } else {
                                // With one course card and one time card that has time left, the
                                // time card wins while entryCount is 0 or less and its card id is
                                // stored; otherwise the course card wins and the text "course" is
                                // stored instead.
                                if (unlimitedCount == 0 && courseCount == 1 && timeCount == 1 && inactiveCount == 0) {
                                    if (entryCount <= 0) {
                                        ResourceUtils.setValue(q(), "tapngo_etry_cardid", cards.get(timeIndex).getCardId(), "string");
                                        return timeIndex;
                                    }
                                    ResourceUtils.setValue(q(), "tapngo_entry_cardid", "course", "string");
                                    return courseIndex;
                                }
                                // A lone course card, where the other card lands in no bucket, is
                                // picked only while entryCount is above 0.
                                if (unlimitedCount == 0 && courseCount == 1 && timeCount == 0 && inactiveCount == 0 && entryCount > 0) {
                                    ResourceUtils.setValue(q(), "tapngo_entry_cardid", "course", "string");
                                    return courseIndex;
                                }
                            }
                        }
                    }
                }
            } else if (cards.size() >= 3) {
                int unlimitedCount = 0;
                int inactiveCount = 0;
                int courseCount = 0;
                int timeCount = 0;
                selected = 0;
                for (; index < cards.size(); index++) {
                    String type = cards.get(index).getType().toString();
                    if (type.equals("unlimited") && cards.get(index).isAvailable()) {
                        unlimitedCount++;
                        selected = index;
                    } else if (type.equals("unlimited") && !cards.get(index).isAvailable()) {
                        inactiveCount++;
                    } else if (type.equals("time") && cards.get(index).getRemaining() > 0.0) {
                        timeCount++;
                    } else if (type.equals("course")) {
                        courseCount++;
                    }
                }
                // With three or more cards, the unlimited card is picked only if it is the single
                // available unlimited card, there is no unavailable one, there is exactly one
                // course card and at most one time card with time left. Cards that land in no
                // bucket are ignored. Example: [unlimited available, course, time with 0 left]
                // gives 0.
                if (unlimitedCount == 1 && inactiveCount == 0 && courseCount == 1 && timeCount == 1
                        || unlimitedCount == 1 && inactiveCount == 0 && courseCount == 1 && timeCount == 0) {
                    return selected;
                }
            }
            // Every unmatched combination ends here, as does an empty list. A null list throws
            // before this point.
            selected = -1;
        }
        return selected;
    }

    private void storePopulation(ArrayList<BannerItem> bytes)
    {
        // The shared list is replaced on every call, so null or empty input leaves it empty rather
        // than keeping the previous entries.
        bannerList3 = new ArrayList<>();
        if(bytes!=null)
        {
            if(bytes.size()> 0)
            {
                String storeID = ResourceUtils.getValue(q(), "store_focusID", "string");
                for(int i =0;i<bytes.size();i++)
                {
                    bannerList3.add(bytes.get(i));
                    // The list holds the same objects as the input, so this also changes the
                    // caller's items. An item is focused only when its store id equals the saved
                    // focus id, and a null saved id focuses none.
                    bannerList3.get(i).setFocused(bytes.get(i).getStoreId().equals(storeID));
                }

                // Listeners are updated and the refresh broadcast is sent only while
                // PopulationCallback reports active. The list is stored either way.
                if(PopulationCallback.isActive())
                {
                    PopulationCallback.updateList(bannerList3);
                    Intent intent = new Intent(HomeFragment.ACTION_REFRESH_POPULATION_DATA);
                    j().sendBroadcast(intent);
                }

            }
        }

    }

    public static void hideFloatingButton()
    {
        // Static and unguarded: calling this before floatingButton is assigned throws
        // NullPointerException.
        floatingButton.setVisibility(View.GONE);
    }

    private void loadBaseSetting() {

        ApiClient.init();
        API_command apiServer = ApiClient.retrofit.create(API_command.class);

        ApiClient.logRequest("FragmentHome", "BaseSettingImmediateAPI");

        apiServer.BaseSettingImmediate(AppConfig.companyId).enqueue(new Callback<BaseSettingResponse>() {
            @Override
            public void onResponse(Call<BaseSettingResponse> call, Response<BaseSettingResponse> response) {

                if (response.isSuccessful())
                {
                    // show stays empty when the body is null or serialization fails; it is used
                    // only for the log line.
                    String show = "";

                    if(response.body()!=null)
                    {
                        try {
                            Gson gson = new Gson();
                            show = gson.toJson(response.body());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                    AppConfig.hasPasscardModule = response.body().hasPasscardModule();
                    AppConfig.hasPasscardTimeModule = response.body().hasPasscardTimeModule();
                    AppConfig.hasPasscardCountModule = response.body().hasPasscardCountModule();
                    AppConfig.hasPasscardPackageModule = response.body().hasPasscardPackageModule();
                    AppConfig.usePasscardQRPassive = response.body().usePasscardQRPassive();
                    AppConfig.hasCourseAccessModule = response.body().hasCourseAccessModule();
                    AppConfig.isCourseAccessPositive = response.body().isCourseAccessPositive();

                    // The flags are written as their String.valueOf text under the same names as
                    // the AppConfig fields.
                    ResourceUtils.setValue(q(), "hasCourseAccessModule", String.valueOf(AppConfig.hasCourseAccessModule), "string");
                    ResourceUtils.setValue(q(), "isCourseAccessPositive", String.valueOf(AppConfig.isCourseAccessPositive), "string");

                    // giftBoxImage may not be bound yet, so visibility is only applied when it
                    // exists.
                    if(giftBoxImage!=null)
                    {
                        giftBoxImage.setVisibility(response.body().isGiftBoxHidden() ? View.GONE : View.VISIBLE);
                    }
                    ResourceUtils.setValue(q(), "hasPasscardModule", String.valueOf(AppConfig.hasPasscardModule), "string");
                    ResourceUtils.setValue(q(), "hasPasscardTimeModule", String.valueOf(AppConfig.hasPasscardTimeModule), "string");
                    ResourceUtils.setValue(q(), "hasPasscardCountModule", String.valueOf(AppConfig.hasPasscardCountModule), "string");
                    ResourceUtils.setValue(q(), "hasPasscardPackageModule", String.valueOf(AppConfig.hasPasscardPackageModule), "string");
                    ResourceUtils.setValue(q(), "usePasscardQRPassive", String.valueOf(AppConfig.usePasscardQRPassive), "string");

                    ArrayList<CustomShortcutAdapter.CustomShortcut> items = new ArrayList<>();

                    for(BaseSettingResponse.SettingItem setting : response.body().getSettingItems())
                    {
                        CustomShortcutAdapter.CustomShortcut customShortcut;
                        CustomShortcutAdapter.CustomShortcut.ShortcutType type;
                        // valueOf throws for unknown or null names, so such entries become type
                        // non instead of ending the loop.
                        try {
                            type = CustomShortcutAdapter.CustomShortcut.ShortcutType.valueOf(setting.getType());
                        }
                        catch (Exception e)
                        {
                            type = CustomShortcutAdapter.CustomShortcut.ShortcutType.non;
                        }
                        customShortcut = new CustomShortcutAdapter.CustomShortcut(type);
                        customShortcut.setName(setting.getName());
                        customShortcut.setImage(setting.getImage());
                        customShortcut.setLink(setting.getLink());
                        customShortcut.setValue(setting.getValue());
                        customShortcut.setOrder(setting.getOrder());

                        items.add(customShortcut);
                    }

                    // App modes 1, 2 and 3 never show custom shortcuts. For other modes the list
                    // is hidden when no shortcut was built.
                    if(AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3)
                    {
                        bannerAdapter2.setItems(items);
                        customShortcutList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    updateBannerVisibility();

                    // Without a stored sessionId the contact ad is filled and shown only when its
                    // contact value is non-empty. With a session the ad list is hidden, and in
                    // mode 2 its title too.
                    if(ResourceUtils.getValue(q(), "sessionId", "string") == null)
                    {
                        AdAdapter.AdItem.ContactType contactType;
                        try {
                            // Same fallback as for shortcut types: an unknown contact type becomes
                            // non.
                            contactType = AdAdapter.AdItem.ContactType.valueOf(response.body().getContactType());
                        }
                        catch (Exception e)
                        {
                            contactType = AdAdapter.AdItem.ContactType.non;
                        }

                        applyThemeAds();
                        adFrameView.setItem(new AdAdapter.AdItem(contactType,
                                response.body().getContactLabel(),
                                response.body().getContactValue(),
                                response.body().getContactNote()));

                        adsList.setVisibility(TextUtils.isEmpty(response.body().getContactValue()) ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        if(AppConfig.appMode == 2)
                        {
                            adTitleView.setVisibility(View.GONE);
                        }
                        adsList.setVisibility(View.GONE);
                    }

                    List<PassItemModel> items2 = new ArrayList<>();

                    for(BaseSettingResponse.PassItem passTimeItem : response.body().getPassItems())
                    {
                        PassItemModel passTimeItemModel = new PassItemModel(passTimeItem);
                        items2.add(passTimeItemModel);
                    }
                }

                // The tab is set after every response, successful or not, and onFailure repeats
                // the same choice. sessionId is read through MainActivity.appContext here rather
                // than through q().
                if (ResourceUtils.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.MY);
                        container2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.ABOUT);
                        container2.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure(Call<BaseSettingResponse> call, Throwable t) {
                // On failure the module flags, shortcuts and ads keep their earlier state; only
                // the tab and container are updated.
                ApiClient.logResponse("FragmentHome", "Response", "BaseSettingImmediateAPI", "", "", t.getMessage());

                if (ResourceUtils.getValue(MainActivity.appContext, "sessionId", "string") != null) {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.MY);
                        container2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (AppConfig.appMode != 1 && AppConfig.appMode != 2 && AppConfig.appMode != 3) {
                        cardAdapter.setTab(ShortcutAdapter.ShortcutItem.ShortcutTab.ABOUT);
                        container2.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void applySettings(MemberInfoResponse body) {
        // A null body leaves the previous member settings in AppConfig unchanged.
        if(body!=null)
        {
            AppConfig.memberPrimarySetting = body.getPrimarySetting();
            AppConfig.memberSecondarySetting = body.getSecondarySetting();
        }
    }

    private void showNfcNoteDialog() {
            final MessageDialog dialog = new MessageDialog();
            String title = context.getResources().getString(R.string.nfc_note_title);
            String content = context.getResources().getString(R.string.nfc_note_content);
            String nfc_note_set = context.getResources().getString(R.string.nfc_note_set);
            String cancel = context.getResources().getString(R.string.default_text_cancel);

            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.setPositiveText(nfc_note_set);
            dialog.setNegativeText(cancel);
            dialog.setOnPositiveClick(view -> openNfcSettings(dialog, view));
            dialog.setOnNegativeClick(view -> dismissDialog(dialog, view));

            dialog.show(p(), "FragmentHome");
        }

    private void checkCurrentPopulation()
    {
        ApiClient.init();
        API_command apiServer = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("FragmentHome", "CheckCurrentPopulation");

        apiServer.CheckCurrentPopulation(AppConfig.companyId).enqueue(new Callback<ArrayList<BannerItem>>() {
            @Override
            public void onResponse(Call<ArrayList<BannerItem>> call, Response<ArrayList<BannerItem>> response) {

                if (response.isSuccessful())
                {
                    if (response.errorBody() != null)
                    {
                        String show = "";
                        try {
                            // The error body stream can be read only once, so it is read into show
                            // and reused for both log calls.
                            show = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                        AppLog.d("FragmentHome", show);
                    } else if (response.body() == null) {

                        AppLog.d("FragmentHome", "response.body() == null");

                    } else {

                        String show = "";
                        if(response.body()!=null)
                        {
                            try {
                                Gson gson = new Gson();
                                show = gson.toJson(response.body());

                                // An empty result skips storePopulation, so bannerList3 keeps its
                                // previous contents here.
                                if(response.body().size()>0)
                                {
                                    //save to bannerList3
                                    storePopulation(response.body());
                                } else {
                                    AppLog.d("FragmentHome", "未有store開啟容留功能");
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);
                    }

                    // The update time is refreshed for any successful HTTP status, even when the
                    // body is null or empty.
                    String updateTime = currentDateTimeString();
                    ResourceUtils.setValue(context, "latestUpdateTime", updateTime, "string");
                }
                else
                {
                    String show = "";
                    if (response.errorBody() != null)
                    {
                        try {
                            show = response.errorBody().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", response.raw().request().url().toString(), String.valueOf(response.code()), show);

                    AppLog.d("FragmentHome", response.message().toString());
                }

                // The store notice check runs after every HTTP response, success or error, but not
                // after a network failure.
                checkStoreNotice();

            }

            @Override
            public void onFailure(Call<ArrayList<BannerItem>> call, Throwable t) {
                // On network failure neither the update time nor the store notice check runs.
                ApiClient.logResponse("FragmentHome", "Response", "CheckCurrentPopulation", "", "", t.getMessage());
            }
        });
    }

}
