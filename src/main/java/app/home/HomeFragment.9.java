package app.home;

import app.adapter.BookingCourseAdapter;
import app.adapter.CourseRecordAdapter;
import app.adapter.ShortcutAdapter;
import base.BaseFragment;
import app.list.CardBannerAdapter;
import app.list.CardBannerAdapter.CardItem;
import list.CardHeaderAdapter;
import app.list.PassCardAdapter;
import account.AccountStatusResponse;
import banner.BannerItem;
import scan.BeaconEvent;
import model.CardResponse;
import model.CourseAccessItem;
import model.EntryResponse;
import beacon.PendingScan;
import beacon.ScanResult;
import app.register.AccountDialog;
import dialog.MessageDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;
import com.galdetia.doraemon.utils.MovableFloatingActionButton;
import config.AppConfig;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import app.util.AppLog;
import app.util.DateUtils;
import app.util.ResourceUtils;
import app.util.TimeUtils;

/**
 * Home screen fragment. Static fields here are shared with other classes and outlive any single
 * instance, so a new instance starts from whatever an earlier one left behind.
 */
public class HomeFragment extends BaseFragment {
    /**
     * When true, the next applyCardResponse runs the NFC card selection and check-in instead of
     * opening the passcard or QR screen. It is reset to false there on first use.
     */
    public static boolean isLoading = false;
    /**
     * After applyCardResponse this is the same list object as passCards, not a copy.
     */
    public static ArrayList<CardItem> cardList = new ArrayList<>();
    /**
     * Ordered course list handed to the QR screen. Courses open for entry come before the other
     * active courses.
     */
    public static ArrayList<CourseAccessItem> courseList2 = new ArrayList<>();
    ImageView cardImage;

    private static MovableFloatingActionButton floatingButton;
    private static Bitmap avatarBitmap;
    private Context context;
    private ImageView activeDaysImage;
    private ViewPager bannerPager;
    private RecyclerView bannerList2;
    private TextView titleText2;
    private static int entryCount = 0;
    private TextView memberText6;
    private ShortcutAdapter cardAdapter;
    private List<CourseRecordAdapter.RecordItem> cardItems;
    private List<BookingCourseAdapter.BookingRecord> bookings;
    /**
     * Read in applyCardResponse as "entry_nfc", "exit_nfc" or "entry_checkin_nfc". Empty means no
     * NFC action.
     */
    public static String nfcMode = "";
    /**
     * Set only when exactly one of today's bookings matches in loadMatchedItems, otherwise
     * emptied.
     */
    public static String bookingId = "";
    // 比對時間鍵值時是否也比對分鐘
    public static boolean isRefreshing;
    FrameLayout container;
    View rootView;

    public static ArrayList<CardItem> passCards;
    private LinearLayout.LayoutParams hiddenLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams;
    public static ArrayList<BannerItem> selectedItems;

    private ImageView imgSearch;
    private ImageView newsIcon;
    private ImageView avatarImage2;
    public static String ACTION_CHECK_IN_BY_NFC = "newpos.starwars.actCheckInByNFC";
    private BroadcastReceiver actionReceiver;
    public static String BEACON_UUID = "0549E9F7-6548-4185-A3FA-C3CAC0399265";  // iBeacon UUID
    public static String BEACON_MAJOR = "8069";                                 // iBeacon Major
    public static String BEACON_MINOR = "6831";                                 // iBeacon Minor
    public static String BEACON_KEY = "dObRplRKm1";                             // Beacon 對應鍵值
    public static boolean beaconTriggered = false;                              // beacon 觸發一次後為 true，不再觸發
    /**
     * One entry per beacon address, refreshed in place by onBeaconReceived.
     */
    private List<ScanResult> beaconList = new ArrayList<>();
    /**
     * Scans waiting for flushPendingBeacons to move them into beaconList and test them against the
     * trigger values.
     */
    private List<PendingScan> beaconDataList = new ArrayList<>();
    public static boolean isScanRunning = false;

    /**
     * Builds passCards from courses for which TimeUtils.isCourseActive holds. A null list changes
     * nothing and skips loadWalletCards. An empty list resets passCards to empty and still loads
     * wallet cards. If no course is active, courseList2 keeps its previous value.
     */
    private void buildPassCards(ArrayList<CourseAccessItem> courseList) {
        if (courseList != null) {
            passCards = new ArrayList<>();
            if (courseList.size() != 0) {
                entryCount = 0;
                ArrayList<CourseAccessItem> available = new ArrayList<>();     // activeday 內，在可掃描入場時間內的課程
                List<CourseAccessItem> unavailable = new ArrayList<>();        // activeday 內，其餘課程
                Boolean isCourseActive = null;

                for (int i = 0; i < courseList.size(); i++) {
                    isCourseActive = TimeUtils.isCourseActive(getContext(), courseList.get(i).getId());
                    if (isCourseActive) {
                        // 課程時間
                        String tempCourseStartTime_h = courseList.get(i).getStartTime().split(" ")[1].split(":")[0];
                        String tempCourseStartTime_m = courseList.get(i).getStartTime().split(" ")[1].split(":")[1];
                        String tempCourseEndTime_h = courseList.get(i).getEndTime().split(" ")[1].split(":")[0];
                        String tempCourseEndTime_m = courseList.get(i).getEndTime().split(" ")[1].split(":")[1];
                        // 入場時間
                        String tempCourseEntryStartTime_h = courseList.get(i).getEntryStart().split(" ")[1].split(":")[0];
                        String tempCourseEntryStartTime_m = courseList.get(i).getEntryStart().split(" ")[1].split(":")[1];
                        String tempCourseEntryEndTime_h = courseList.get(i).getEntryEnd().split(" ")[1].split(":")[0];
                        String tempCourseEntryEndTime_m = courseList.get(i).getEntryEnd().split(" ")[1].split(":")[1];
                        // 判斷入場時間資料
                        String getCourseEntryStartTime = "";
                        String getCourseEntryEndTime = "";

                        String tempCourseEntryStartTime = tempCourseEntryStartTime_h + ":" + tempCourseEntryStartTime_m;
                        String tempCourseEntryEndTime = tempCourseEntryEndTime_h + ":" + tempCourseEntryEndTime_m;

                        if (TextUtils.isEmpty(tempCourseEntryStartTime) && TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getStartTime();
                            getCourseEntryEndTime = courseList.get(i).getEndTime();
                        } else if (!TextUtils.isEmpty(tempCourseEntryStartTime) && TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getEntryStart();
                            getCourseEntryEndTime = courseList.get(i).getEndTime();
                        } else if (TextUtils.isEmpty(tempCourseEntryStartTime) && !TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getStartTime();
                            getCourseEntryEndTime = courseList.get(i).getEntryEnd();
                        } else if (!TextUtils.isEmpty(tempCourseEntryStartTime) && !TextUtils.isEmpty(tempCourseEntryEndTime)) {
                            getCourseEntryStartTime = courseList.get(i).getEntryStart();
                            getCourseEntryEndTime = courseList.get(i).getEntryEnd();
                        }

                        // The entry window is judged on the full date-time strings, not on the
                        // hour and minute pieces above.
                        Boolean isEntryAllowed = TimeUtils.isEntryAllowed(getContext(), getCourseEntryStartTime, getCourseEntryEndTime);

                        // Only these fields are carried into the new item. Any other field on the
                        // source course is dropped.
                        CourseAccessItem courseAccess = new CourseAccessItem();
                        courseAccess.setId(courseList.get(i).getId());
                        courseAccess.setCourseName(courseList.get(i).getCourseName());
                        courseAccess.setCourseDate(courseList.get(i).getCourseDate());
                        courseAccess.setEntryStart(courseList.get(i).getEntryStart());
                        courseAccess.setEntryEnd(courseList.get(i).getEntryEnd());
                        courseAccess.setStartTime(courseList.get(i).getStartTime());
                        courseAccess.setEndTime(courseList.get(i).getEndTime());
                        courseAccess.setTeacherName(courseList.get(i).getTeacherName());
                        courseAccess.setRoom(courseList.get(i).getRoom());
                        courseAccess.setStatus(courseList.get(i).getStatus());

                        if (isEntryAllowed) {
                            available.add(courseAccess);
                            // entryCount counts only courses open for entry right now. It is reset
                            // only when the incoming list is non-empty.
                            entryCount++;
                        } else {
                            unavailable.add(courseAccess);
                        }
                    }
                }

                // Appending the closed courses after the open ones keeps open courses at the
                // front, so index 0 is an open course whenever one exists.
                for (int i = 0; i < unavailable.size(); i++) {
                    available.add(unavailable.get(i));
                }
                // Only one course card is added however many courses there are. It carries the
                // first course's name as its id, and the full list goes to courseList2.
                if (available.size() > 0) {
                    CardItem passCard = new CardItem();
                    passCard.setType(CardItem.CardType.course);
                    passCard.setCategory(CardItem.CardCategory.COURSE);
                    passCard.setId(available.get(0).getCourseName());
                    passCards.add(passCard);
                    courseList2 = available;
                }
            }

            loadWalletCards();
        }
    }

    /**
     * Appends one CardItem per response entry to passCards, which must already be non-null. The
     * cards are then used either for an NFC check-in (isLoading) or to open the passcard info or
     * QR screen.
     */
    private void applyCardResponse(CardResponse response) {
        if (response != null) {
            CardBannerAdapter.setCardName(response.getMember().getName());
            CardBannerAdapter.setCardId(response.getMember().getId());
            CardHeaderAdapter.setCardName(response.getMember().getName());
            CardHeaderAdapter.setCardId(response.getMember().getId());
            PassCardAdapter.setCardName(response.getMember().getName());
            PassCardAdapter.setCardId(response.getMember().getId());
            int cardIndex = -1;
            String tempNfcCardType = "";
            String tempNfcCardId = "";
            for (CardResponse.PasscardEntry entry : response.getEntries()) {
                CardItem passCard = new CardItem();
                // An unrecognised type leaves the card type unset. A null type throws
                // NullPointerException at the switch.
                switch (entry.getType()) {
                    case "time":
                        passCard.setType(CardItem.CardType.time);
                        break;
                    case "unlimited":
                        passCard.setType(CardItem.CardType.unlimited);
                        break;
                    case "count":
                        passCard.setType(CardItem.CardType.count);
                        break;
                }
                passCard.setId(entry.getId());
                passCard.setRemaining(entry.getRemaining());
                passCard.setValue(entry.getValue());
                if (entry.getType().equals("unlimited")) {
                    if (!TextUtils.isEmpty(entry.getLimitText())) {
                        // 2023-01-01 00:00 轉換 2023.01.01
                        String formatDate = formatDateDot(entry.getLimitText());
                        String desc1 = context.getString(R.string.timecount_card_unlimited);
                        String desc2 = String.format(desc1, formatDate);
                        passCard.setDescription(desc2);
                    }
                } else {
                    if (entry.getUsingItems().size() > 0) {
                        String useDesc = "";
                        // Joins the using items with "、". For example, items A, B, C give "A、B、C".
                        for (int i = 0; i < entry.getUsingItems().size(); i++) {
                            useDesc = useDesc + entry.getUsingItems().get(i).toString();
                            if (i != entry.getUsingItems().size() - 1) {
                                useDesc = useDesc + "、";
                            }
                        }
                        String desc1 = getContext().getString(R.string.timecount_card_timecard);
                        String desc2 = String.format(desc1, useDesc);
                        passCard.setDescription(desc2);
                    }
                }
                passCard.setValidFrom(entry.getValidFrom());
                passCard.setValidTo(entry.getValidTo());
                passCard.setCheckInCount(entry.getCheckInCount());

                passCard.setUsage(entry.getUsage());
                passCard.setStartTime(entry.getStartTime());
                passCard.setExpireTime(entry.getExpireTime());
                passCard.setTitle(entry.getTitle());
                passCard.setSubtitle(entry.getSubtitle());
                passCard.setNote(entry.getNote());
                passCard.setStatus(entry.getStatus());
                passCard.setFlag(entry.getFlag());
                if (!TextUtils.isEmpty(entry.getStartTime())) {
                    // startTime must match DateUtils.dateTimeMinFormat. datePart receives the year
                    // and timePart receives "month.day".
                    Date tempDate = DateUtils.toDate(entry.getStartTime(), DateUtils.dateTimeMinFormat);
                    String datePart = DateUtils.formatDate(tempDate, DateUtils.yearFormat);
                    String timePart = DateUtils.formatDate(tempDate, DateUtils.monthFormat)
                            + "." + DateUtils.formatDate(tempDate, DateUtils.dayFormat);
                    passCard.setDatePart(datePart);
                    passCard.setTimePart(timePart);
                } else {
                    passCard.setDatePart("");
                    passCard.setTimePart("");
                }

                // The category string must equal a CardCategory constant name exactly, or valueOf
                // throws IllegalArgumentException. An empty value falls back to C.
                if (!TextUtils.isEmpty(response.getStyle().getCardCategory())) {
                    passCard.setCategory(CardItem.CardCategory.valueOf(response.getStyle().getCardCategory()));
                } else {
                    passCard.setCategory(CardItem.CardCategory.C);
                }
                passCard.setIconRes(response.getStyle().getIcon() != null ? response.getStyle().getIcon().getResId() : null);
                // The style comes from the response, not the entry, so every card gets the same
                // colours. An unparsable colour string makes Color.parseColor throw
                // IllegalArgumentException.
                passCard.setBgColor(Color.parseColor(response.getStyle().getBgColor()));
                passCard.setStrokeColor(Color.parseColor(response.getStyle().getStrokeColor()));
                passCard.setTextColor(Color.parseColor(response.getStyle().getTextColor()));
                passCard.setSubTextColor(Color.parseColor(response.getStyle().getSubTextColor()));
                passCard.setIconColor(Color.parseColor(response.getStyle().getIconColor()));
                passCard.setAccentColor(Color.parseColor(response.getStyle().getAccentColor()));
                passCards.add(passCard);
            }

            //个人卡包信息
            cardList = passCards;
            if (isLoading) {
                // Cleared before any early return, so one response triggers at most one check-in
                // attempt.
                isLoading = false;
                if (cardList.size() == 0) {
                    Toast.makeText(getContext(), getString(R.string.txt_no_passcard), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Card id saved at entry time. The value "course" stands for the first
                    // course-type card rather than a real id.
                    String beforeCardId = ResourceUtils.getStringValue(getContext(), "tapngo_entry_cardid", "string");
                    if (!TextUtils.isEmpty(nfcMode)) {
                        if (nfcMode.equals("entry_nfc")) {
                            cardIndex = pickCardIndex(cardList);
                        } else if (nfcMode.equals("exit_nfc")) {
                            if (!TextUtils.isEmpty(beforeCardId)) {
                                if (beforeCardId.equals("course")) {
                                    for (int i = 0; i < cardList.size(); i++) {
                                        if (cardList.get(i).getType().name().equals("course")) {
                                            cardIndex = i;
                                            break;
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < cardList.size(); i++) {
                                        if (cardList.get(i).getId().equals(beforeCardId)) {
                                            cardIndex = i;
                                            break;
                                        }
                                    }
                                }
                                // Cleared after the exit lookup whether or not a card matched, so
                                // it is used for one exit only.
                                ResourceUtils.putStringValue(getContext(), "tapngo_entry_cardid", "", "string");
                            } else {
                                cardIndex = pickCardIndex(cardList);
                            }
                        }
                    }
                }
                // -1 means no card was selected: no match, or nfcMode empty or unrecognised. The
                // session sheet is shown instead.
                if (cardIndex == -1) {
                    showSessionSheet();
                    return;
                } else {
                    if (!TextUtils.isEmpty(nfcMode)) {
                        if (cardList.get(cardIndex).getType().toString().equals("unlimited")) {
                            tempNfcCardId = cardList.get(cardIndex).getId();
                            tempNfcCardType = "unlimited";
                        } else if (cardList.get(cardIndex).getType().toString().equals("time")) {
                            // Time cards submit their card number and unlimited cards their id.
                            // Course cards submit an empty id.
                            tempNfcCardId = cardList.get(cardIndex).getCardNo();
                            tempNfcCardType = "time";

                            //剩餘儲值金額
                            double remainAmtDouble = cardList.get(cardIndex).getRemainAmount();
                            // "#.#" keeps at most one decimal. For example, 12.34 becomes "12.3"
                            // and 5.0 becomes "5".
                            NumberFormat instance = new DecimalFormat("#.#");
                            String remainAmt = instance.format(remainAmtDouble);
                            ResourceUtils.putStringValue(getContext(), "passcard_remainAmt", String.valueOf(remainAmt), "string");
                        } else {
                            tempNfcCardType = "course";
                        }
                        // 卡名
                        ResourceUtils.putStringValue(getContext(), "passcard_name", cardList.get(cardIndex).getName(), "string");
                        // Action codes passed on: 1 for entry_nfc, 2 for exit_nfc, 11 for
                        // entry_checkin_nfc.
                        if (nfcMode.equals("entry_nfc")) {
                            submitNfcCheckIn(1, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        } else if (nfcMode.equals("exit_nfc")) {
                            submitNfcCheckIn(2, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        } else if (nfcMode.equals("entry_checkin_nfc")) {
                            submitNfcCheckIn(11, BEACON_KEY, tempNfcCardId, tempNfcCardType);
                        }
                    }
                }
            } else {
                // The host activity must be MainActivity or the cast throws ClassCastException.
                if (cardList.isEmpty() && courseList2.isEmpty()) {
                    MainActivity main = (MainActivity) getActivity();
                    main.showPasscardInfos();
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showHomeQr("", 1, cardList, courseList2, true);
                }
            }
        }
    }

    /**
     * An address already in beaconList, matched case-insensitively, only refreshes that entry's
     * time and RSSI and returns. Other scans are queued in beaconDataList.
     */
    private void onBeaconReceived(BeaconEvent event) {
        PendingScan item = PendingScan.fromEvent(event);
        item.time = System.currentTimeMillis();
        for (int i = 0; i < beaconList.size(); i++) {
            if (item.address.equalsIgnoreCase(beaconList.get(i).getAddress())) {
                beaconList.get(i).setTime(item.time);
                beaconList.get(i).setRssi(String.valueOf(item.rssi));
                AppLog.info("FragmentHome", "[iBC][UPDATE][" + item.time + "] " + item.address);
                AppLog.info("FragmentHome", "[iBC] MJ MI : " + String.valueOf(item.major) + " , " + String.valueOf(item.minor));
                AppLog.info("FragmentHome", "[iBC] RSSI  : " + String.valueOf(item.rssi));
                return;
            }
            beaconDataList.add(item);
        }
        beaconDataList.add(item);
    }

    /**
     * The field is nulled only after a successful unregister, so a second call does nothing. A
     * failure is logged, not thrown, and the field stays set.
     */
    private void unregisterReceiver() {
        if (actionReceiver != null) {
            try {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
                AppLog.debug("FragmentHome", "unregisterBroadcastReceiver()");
            } catch (Exception e) {
                AppLog.error("FragmentHome", "[EXCEPTION] e : " + e.getMessage());
            }
        }
    }

    private void flushPendingBeacons() {
        if (beaconDataList.size() <= 0) return;
        AppLog.error("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
        for (int i = 0; i < beaconDataList.size(); i++) {
            final PendingScan item = beaconDataList.remove(i);
            // The UUID is uppercased so the comparison with the uppercase BEACON_UUID in
            // checkBeaconTrigger does not depend on scanner case.
            final ScanResult scanData = new ScanResult(item.uuid.toUpperCase(), String.valueOf(item.major), String.valueOf(item.minor), String.valueOf(item.rssi), String.valueOf(item.power), item.address, item.time);
            beaconList.add(scanData);
            AppLog.info("FragmentHome", "[iBC][ " + i + " ] " + item.address);
            AppLog.info("FragmentHome", "[iBC] update : " + item.time);
            AppLog.info("FragmentHome", "[iBC] UUID   : " + item.uuid.toUpperCase());
            AppLog.info("FragmentHome", "[iBC] MJ MI  : " + String.valueOf(item.major) + " , " + String.valueOf(item.minor));
            AppLog.info("FragmentHome", "[iBC] RSSI   : " + String.valueOf(item.rssi));
            AppLog.info("FragmentHome", "[iBC] POWER  : " + String.valueOf(item.power));
            checkBeaconTrigger(item.uuid.toUpperCase(), String.valueOf(item.major), String.valueOf(item.minor));
        }
        AppLog.error("FragmentHome", "[iBC] * * * * * * * * * * * * * * ");
    }

    /**
     * Shows the time elapsed since recTimeCardEntryAt on the floating button and schedules the
     * next refresh. The cycle stops once the button is hidden or the stored time is emptied.
     */
    private void updateEntryTimer() {
        if (floatingButton.getVisibility() == View.VISIBLE) {
            long entryTimeMillis = System.currentTimeMillis();
            String nowTime = ResourceUtils.getStringValue(context, "recTimeCardEntryAt", "string");
            if (!TextUtils.isEmpty(nowTime)) {
                entryTimeMillis = entryTimeMillis - parseDateTime(nowTime);
                String entryTimeString = formatDuration(entryTimeMillis);
                floatingButton.setText(entryTimeString);
                scheduleRefresh();
            }
        }
    }

    private void setCardBackground() {
        Resources resources = getContext().getResources();
        cardImage.setImageDrawable(new BitmapDrawable(resources, avatarBitmap));
    }

    /**
     * hasCourseEntryTime runs first because it also clears an expired course entry time. A stored
     * course entry time takes priority over the first item of the response.
     */
    private void updateEntryState(EntryResponse entryResponse) {
        boolean isCourseEntry = hasCourseEntryTime();
        String entryAt;
        if (entryResponse != null) {
            // This hide-and-clear step runs before the session and guest check, so it applies even
            // when logged out.
            if (entryResponse.getItems().size() <= 0 && !isCourseEntry) {
                floatingButton.setVisibility(View.GONE);
                ResourceUtils.putStringValue(context, "recTimeCardEntryAt", "", "string");
                return;
            }
            // With no session or as a guest, the method returns leaving the button's visibility
            // and the stored time as they are.
            if (AppConfig.sessionToken == null || AppConfig.isGuest) {
                return;
            }
            floatingButton.setVisibility(View.VISIBLE);
            if (!isCourseEntry) {
                entryAt = entryResponse.getItems().get(0).getEntryTime();
            } else {
                entryAt = ResourceUtils.getStringValue(getContext(), "CourseCard_entryTime", "string");
            }
        } else {
            if (!isCourseEntry || AppConfig.sessionToken == null || AppConfig.isGuest) {
                return;
            }
            floatingButton.setVisibility(View.VISIBLE);
            entryAt = ResourceUtils.getStringValue(getContext(), "CourseCard_entryTime", "string");
        }

        ResourceUtils.putStringValue(context, "recTimeCardEntryAt", entryAt, "string");
        updateEntryTimer();
    }

    /**
     * Keys have the form "month_day_minute" from currentMonthDayMinute, for example "3_7_45". The
     * hour is not part of the key, so 09:45 and 10:45 on the same day give equal keys. A key with
     * fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isSameTimeKey(String oldKey) {
        if (oldKey == null) return false;
        String nowTimeArray[] = currentMonthDayMinute().split("_");
        String oldTimeArray[] = oldKey.split("_");
        if (!nowTimeArray[0].equals(oldTimeArray[0])) return false;
        if (!nowTimeArray[1].equals(oldTimeArray[1])) return false;
        if (isRefreshing && !nowTimeArray[2].equals(oldTimeArray[2])) return false;
        return true;
    }

    /**
     * All three values must match exactly and case-sensitively. The trigger fires once.
     * beaconTriggered is set even when no scan is running, so later matches are ignored either
     * way.
     */
    private void checkBeaconTrigger(String uuid, String major, String minor) {
        if (!uuid.equals(BEACON_UUID)) return;
        if (!major.equals(BEACON_MAJOR)) return;
        if (!minor.equals(BEACON_MINOR)) return;
        if (beaconTriggered) return;
        beaconTriggered = true;
        if (isScanRunning) {
            stopBeaconScan();
            showSessionSheet();
        }
    }

    /**
     * Rebuilds bookings from cardItems, which must be non-null. Orders whose date part equals
     * currentMonthDay() are kept. The result is true when at least one order matched.
     */
    private boolean loadMatchedItems() {
        boolean state = false;
        String dayString = currentMonthDay();
        if (bookings != null) bookings.clear();
        bookings = new ArrayList<>();
        if (cardItems.size() > 0) {
            for (int i = 0; i < cardItems.size(); i++) {
                String orderTime = cardItems.get(i).getOrderTime();
                if (TextUtils.isEmpty(orderTime)) continue;
                // currentMonthDay() is unpadded, for example "3/7", so a zero-padded "03/07" never
                // matches.
                if (orderTime.split(" ")[0].equals(dayString)) {
                    BookingCourseAdapter.BookingRecord record = new BookingCourseAdapter.BookingRecord();
                    record.setId(cardItems.get(i).getOrderId());
                    record.setCourseName(cardItems.get(i).getCourseName());
                    record.setTeacherName(cardItems.get(i).getTeacherName());
                    record.setOrderTime(cardItems.get(i).getOrderTime());
                    bookings.add(record);
                    state = true;
                }
            }
        }
        if (bookings.size() == 1) {
            bookingId = bookings.get(0).getId();
        } else {
            bookingId = "";
        }
        return state;
    }

    private void showAccountDialogIfNeeded(AccountStatusResponse info) {
        if (info == null) return;
        int code = info.getCode();
        boolean isAccountSet = info.isAccountSet();
        if (!AppConfig.accountChecked && AppConfig.accountRequired && !isAccountSet) {
            // The dialog is posted 50 ms later on the current thread's Looper. new Handler() needs
            // a Looper on the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AccountDialog().show(HomeFragment.this.getFragmentManager(), "ForceSetAccountInfoDialogFragment");
                }
            }, 50);
        }
    }

    /**
     * Expects "yyyy/MM/dd HH:mm:ss" in the device time zone. On ParseException it returns 0. A
     * null string throws NullPointerException.
     */
    public static long parseDateTime(String dateTime) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long time = 0;
        try {
            Date date = dateFormat.parse(dateTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String currentMonthDay() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1. The result is unpadded: month 3, day 7 gives
        // "3/7".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return String.valueOf(month) + "/" + String.valueOf(day);
    }

    // 2023-01-01 00:00 轉換 2023.01.01
    private String formatDateDot(String dateServer) {
        String dateLocal = dateServer.split(" ")[0].replace("-", ".");
        return dateLocal;
    }

    // 2023-01-01 00:00 轉換 2023/01/01
    private String formatDateSlash(String dateServer) {
        String dateLocal = dateServer.split(" ")[0].replace("-", "/");
        return dateLocal;
    }

    private String currentTimestamp() {
        Date dateNow = new Date(System.currentTimeMillis());
        // Locale.TAIWAN affects only the formatting symbols. The time zone is the device default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String dateString = format.format(dateNow);
        return dateString;
    }

    public static ArrayList<BannerItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Unpadded: month 3, day 7 at minute 5 gives "3_7_5".
     */
    public static String currentMonthDayMinute() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int minute = calendar.get(Calendar.MINUTE);

        return String.valueOf(month) + "_" + String.valueOf(day) + "_" + String.valueOf(minute);
    }

    /**
     * Zero-padded to two digits, with no seconds. Hour 9 and minute 5 give "09:05".
     */
    public static String currentDateTimeString() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String monthStr = String.valueOf(month);
        if (Integer.valueOf(monthStr) < 10) {
            monthStr = "0" + monthStr;
        }
        String dayStr = String.valueOf(day);
        if (Integer.valueOf(dayStr) < 10) {
            dayStr = "0" + dayStr;
        }
        String hourStr = String.valueOf(hour);
        if (Integer.valueOf(hourStr) < 10) {
            hourStr = "0" + hourStr;
        }

        String minuteStr = String.valueOf(minute);
        if (Integer.valueOf(minuteStr) < 10) {
            minuteStr = "0" + minuteStr;
        }

        return String.valueOf(year) + "/" + monthStr + "/" + dayStr + " " + hourStr + ":" + minuteStr;
    }

    /**
     * Returns true only for a non-expired stored course entry time. An expired value is erased as
     * a side effect.
     */
    private boolean hasCourseEntryTime() {
        boolean state = false;
        String entryTime = ResourceUtils.getStringValue(getContext(), "CourseCard_entryTime", "string");
        if (!TextUtils.isEmpty(entryTime)) {
            if (TimeUtils.isExpired(entryTime)) {
                ResourceUtils.putStringValue(getContext(), "CourseCard_entryTime", "", "string");
            } else {
                state = true;
            }
        }
        return state;
    }

    private void initLayoutParams() {
        hiddenLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0f
        );

        // Weight is 0.1f * 100 = 10. Width 0 lets the weight set the width, while
        // hiddenLayoutParams with weight 0 collapses to zero width.
        itemLayoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                0.1f * 100
        );
    }

    private void openNfcSettings(MessageDialog dialog, View view) {
        Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
        dialog.dismiss();
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Formats as "HH:mm" and drops seconds. 3,780,000 ms gives "01:03". Hours above 99 print in
     * full, so 100 hours gives "100:00". Negative input gives "00:00".
     */
    private static String formatDuration(long ms) {
        long hours = ms / (60 * 60 * 1000);
        long min = (ms % (60 * 60 * 1000)) / (60 * 1000);
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            if (hours >= 10) {
                builder.append(hours);
            } else {
                builder.append("0" + hours);
            }
        } else {
            builder.append("00");
        }

        builder.append(":");
        if (min > 0) {
            if (min >= 10) {
                builder.append(min);
            } else {
                builder.append("0" + min);
            }
        } else {
            builder.append("00");
        }

        return builder.toString();
    }
}
