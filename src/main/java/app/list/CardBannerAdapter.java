/*
 * Shows the member's cards in a list, one row per card, with an entry QR on each card while a
 * token is held. A tap calls onItemSelected and, outside history mode with no token yet,
 * requestToken. requestToken asks the server for a token for the card stored in preferences and
 * broadcasts it. setToken stores a token and redraws every row, and bind draws the QR from it. The
 * member's name and id are static, so every instance shares them. The QR bitmap is cached per
 * token, so redraws do not encode it again.
 */
package app.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import app.course.CourseAccessItem;
import app.qrcode.QrCodeWriter;
import app.util.AppLog;
import app.util.ResourceUtils;
import config.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's cards as a banner, one row a card: the passcard usage history (history mode), and
 * the passive entry QR, where each card shows the QR of the token the server issued for the chosen
 * card, with the seconds left before a new one. A course card lists the courses open for entry.
 */
public class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.CardViewHolder> {
    /**
     * Static, so a name and id set once reach every adapter instance and stay until they are set
     * again.
     */
    private static String cardName, cardId;
    private final Context context;
    private List<CardItem> items;
    /**
     * Held as an untyped list, but bind casts each element to CourseAccessItem, so only such items
     * may be put here.
     */
    private List<?> courses;
    /**
     * active decides whether taps count; paused hides the QR without dropping the token.
     */
    private boolean active = true, paused;
    /**
     * cardCount can cap the rows below the list's size; getItemCount shows the smaller of the two.
     */
    private int cardCount, countDown;
    /**
     * qrToken is the token the cached qr bitmap was made from; a different token means a new
     * encode.
     */
    private String token, tokenTime, qrToken;
    private Bitmap qr;

    public CardBannerAdapter(Context context, FragmentManager fragmentManager, ArrayList<CardItem> items, ArrayList<CourseAccessItem> courses) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : items;
        // Null lists become empty ones, so binding and counting never meet null.
        this.courses = courses == null ? new ArrayList<>() : courses;
        this.cardCount = this.items.size();
    }

    /** The member's name and id, shown on every card. */
    public static void setCardName(String name) {
        cardName = name;
    }

    public static void setCardId(String id) {
        cardId = id;
    }

    /** A tap on a card while the banner is active. */
    public void onItemSelected(CardItem item, int position) {
    }

    /** History mode shows the cards without the entry QR. */
    public boolean isHistoryMode() {
        return false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setItems(List<CardItem> items, List<?> courses) {
        this.items = items == null ? new ArrayList<>() : items;
        this.courses = courses == null ? new ArrayList<>() : courses;
        cardCount = this.items.size();
        notifyDataSetChanged();
    }

    public void setCardCount(int count) {
        // No redraw happens here; the new cap shows at the next notify.
        cardCount = count;
    }

    /** A paused banner hides the QR (the screen is not in front). */
    public void setPaused(boolean paused) {
        // Like setCountDown and setCardCount, this does not refresh the rows; it takes effect at
        // the next bind.
        this.paused = paused;
    }

    public void setToken(String token) {
        // Every row rebinds, and the first bind that sees a new token encodes a new QR.
        this.token = token;
        notifyDataSetChanged();
    }

    public void resetToken() {
        // With no token every QR and countdown hides, and the next tap on a card asks for a new
        // token.
        token = null;
        notifyDataSetChanged();
    }

    public void setTokenTime(String time) {
        tokenTime = time;
    }

    public void setCountDown(int seconds) {
        countDown = seconds;
    }

    /**
     * Asks the server for a new entry token of the chosen card (prefs passcard_id, passcard_type)
     * and hands it to the QR screen with QRBitmapFragment.ACTION_UPDATE_PASSIVE_QR (named here by
     * its value, so that this list doesn't need the QR screen and its activity).
     */
    public void requestToken() {
        // init rebuilds the client when the base URL has changed, so the request goes to the
        // current server.
        ApiClient.init();
        API_command api = ApiClient.retrofit.create(API_command.class);
        ApiClient.logRequest("CardBannerAdapter", "PassiveQrToken");
        // Sends the member id and login token with the chosen card's id and type, read from
        // preferences at the moment of the call.
        api.getPassiveQrToken(AppConfig.memberId, AppConfig.token, ResourceUtils.getValue(context, "passcard_id", "string"),
                ResourceUtils.getValue(context, "passcard_type", "string")).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a successful reply with a "token" field is broadcast. Anything else is
                // logged with its HTTP code, and the current QR stays as it is.
                if (response.isSuccessful() && response.body() != null && response.body().has("token")) {
                    Intent intent = new Intent("newpos.starwars.actUpdatePassiveQRUI");
                    // Setting the package keeps the broadcast inside this app.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("mToken", response.body().get("token").getAsString());
                    context.sendBroadcast(intent);
                } else {
                    AppLog.info("CardBannerAdapter", "PassiveQrToken " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLog.info("CardBannerAdapter", "onFailure " + t.getMessage());
            }
        });
    }

    /** The QR of the text, black on white. */
    public static Bitmap qrBitmap(String text, int size) {
        try {
            // Asks for size by size, but the loop reads the matrix's own width and height. Pixels
            // are row-major: (x 3, y 2) at width 480 is index 2 * 480 + 3 = 963.
            BitMatrix matrix = new QrCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            AppLog.error("CardBannerAdapter", "QR " + e.getMessage());
            return null;
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        CardItem item = items.get(position);
        holder.bind(item, courses, cardName, cardId);
        // The QR shows only outside history mode, while not paused and with a non-empty token.
        // Otherwise the QR and the countdown both hide, which also resets recycled rows.
        boolean showQr = !isHistoryMode() && !paused && !TextUtils.isEmpty(token);
        holder.qrImage.setVisibility(showQr ? View.VISIBLE : View.GONE);
        holder.countDownText.setVisibility(showQr ? View.VISIBLE : View.GONE);
        if (showQr) {
            // The cached bitmap is reused while the token is unchanged, so countdown redraws
            // encode at most once per token. Every card shows this same QR.
            if (!token.equals(qrToken)) {
                qr = qrBitmap(token, 480);
                qrToken = token;
            }
            holder.qrImage.setImageBitmap(qr);
            holder.countDownText.setText(context.getString(R.string.qr_count_down, countDown));
        }
        View.OnClickListener click = v -> {
            // Taps are dropped while the banner is inactive.
            if (!active) return;
            onItemSelected(item, position);
            // A token is requested only when none is held, so once one is set, further taps send
            // no request.
            if (!isHistoryMode() && TextUtils.isEmpty(token)) {
                requestToken();
            }
        };
        holder.ticketLayout.setOnClickListener(click);
        holder.courseLayout.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return Math.min(cardCount, items.size());
    }

    /** One card: the ticket part (name, subtitle, remaining, description, QR) or its courses. */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout ticketLayout;
        final LinearLayout courseLayout;
        final TextView nameText, subtitleText, remainText, descriptionText, memberText, countDownText;
        final ImageView qrImage;
        final Drawable defaultBackground;
        final ColorStateList defaultNameColors;

        public CardViewHolder(View view) {
            super(view);
            ticketLayout = view.findViewById(R.id.layout_ticket);
            courseLayout = view.findViewById(R.id.layout_course_list);
            nameText = view.findViewById(R.id.txt_card_name);
            subtitleText = view.findViewById(R.id.txt_card_subtitle);
            remainText = view.findViewById(R.id.txt_card_remain);
            descriptionText = view.findViewById(R.id.txt_card_description);
            memberText = view.findViewById(R.id.txt_card_member);
            countDownText = view.findViewById(R.id.txt_count_down);
            qrImage = view.findViewById(R.id.img_qr);
            // The layout's own background and name colours are saved, so bind can restore them on
            // a recycled row when a card gives none.
            defaultBackground = ticketLayout.getBackground();
            defaultNameColors = nameText.getTextColors();
        }

        void bind(CardItem item, List<?> courses, String memberName, String memberId) {
            Context context = itemView.getContext();
            // A course card shows a fixed title in place of its name and lists its courses; every
            // other card hides the course list.
            boolean course = item.getType() == CardItem.CardType.course;
            nameText.setText(course ? context.getString(R.string.txt_coursecard_title) : item.getName());
            subtitleText.setText(item.getSubtitle());
            descriptionText.setText(item.getDescription());
            // The member line is the name and the id, with the id left out when it is null. With
            // no name the line is empty, even if an id is set.
            memberText.setText(TextUtils.isEmpty(memberName) ? "" : memberName + " " + (memberId == null ? "" : memberId));
            // Only time and count cards show the remaining amount, formatted with at most one
            // decimal: 12.0 gives "12" and 7.46 gives "7.5". A null unit shows as nothing.
            remainText.setText(item.getType() == CardItem.CardType.time || item.getType() == CardItem.CardType.count
                    ? context.getString(R.string.card_remaining, new java.text.DecimalFormat("#.#").format(item.getRemaining()),
                    item.unit == null ? "" : item.unit) : "");
            if (item.backgroundColor != null) {
                ticketLayout.setBackgroundColor(item.backgroundColor);
            } else {
                ticketLayout.setBackground(defaultBackground);
            }
            if (item.textColor != null) {
                nameText.setTextColor(item.textColor);
            } else {
                nameText.setTextColor(defaultNameColors);
            }
            // Cleared on every bind, or a recycled row would keep the previous card's course
            // lines.
            courseLayout.removeAllViews();
            courseLayout.setVisibility(course ? View.VISIBLE : View.GONE);
            if (course) {
                for (Object o : courses) {
                    CourseAccessItem c = (CourseAccessItem) o;
                    TextView line = new TextView(context);
                    // Each line is the start time, course name and teacher, separated by two
                    // spaces; a missing teacher leaves the end blank.
                    line.setText(c.getStartTime() + "  " + c.getCourseName() + "  " + (c.getTeacherName() == null ? "" : c.getTeacherName()));
                    courseLayout.addView(line);
                }
            }
        }
    }

    /** One pass card, or the course card that stands for today's bookable courses. */
    public static class CardItem {
        /**
         * Only course, time and count change how a card binds; unlimited is drawn like a plain
         * ticket, without a remaining line.
         */
        public enum CardType {course, time, unlimited, count}

        public enum CardCategory {C, COURSE}

        private CardType type;
        private CardCategory category;
        /**
         * Binding reads type, name, subtitle, description, remaining and unit; of the colours
         * below it reads textColor and backgroundColor.
         */
        private String id, unlimitedId, name, subtitle, description, unit, note, date, expireDate, status, storeName;
        private String imageUrl, formattedDate, formattedTime, iconUrl, validFrom, validTo, usage, startTime, datePart, timePart;
        private double remaining, total;
        private int price, checkInCount;
        private boolean flag;
        /**
         * Colours are boxed so that null can mean none was given, and bind then falls back to the
         * layout's defaults.
         */
        private Integer iconRes, titleColor, textColor, subTextColor, backgroundColor, borderColor, buttonColor, iconColor, accentColor;

        public CardType getType() { return type; }
        public CardType getCardType() { return type; }
        public void setType(CardType type) { this.type = type; }
        public void setCardType(CardType type) { this.type = type; }
        public void setCategory(CardCategory category) { this.category = category; }
        /** A card is known by one id: its number at the gate, its code on the scan list. */
        public String getId() { return id; }
        public String getCardId() { return id; }
        public String getTimeCardId() { return id; }
        public String getCardNo() { return id; }
        public String getTimeCode() { return id; }
        public void setId(String id) { this.id = id; }
        public void setCardId(String id) { this.id = id; }
        /**
         * Falls back to the card id when no separate unlimited id is set, so an unlimited code
         * always has a value once the id is set.
         */
        public String getUnlimitedId() { return TextUtils.isEmpty(unlimitedId) ? id : unlimitedId; }
        public String getUnlimitedCode() { return getUnlimitedId(); }
        public void setUnlimitedId(String unlimitedId) { this.unlimitedId = unlimitedId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public void setTitle(String title) { this.name = title; }
        public String getSubtitle() { return subtitle; }
        public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public double getRemaining() { return remaining; }
        public double getRemainAmount() { return remaining; }
        public void setRemaining(double remaining) { this.remaining = remaining; }
        /**
         * setValue and setTotal both write total, just as setExpireDate and setExpireTime both
         * write the expiry date.
         */
        public void setValue(double total) { this.total = total; }
        public void setTotal(double total) { this.total = total; }
        public void setUnit(String unit) { this.unit = unit; }
        public void setNote(String note) { this.note = note; }
        public void setDate(String date) { this.date = date; }
        public void setExpireDate(String expireDate) { this.expireDate = expireDate; }
        public void setExpireTime(String expireDate) { this.expireDate = expireDate; }
        public void setPrice(int price) { this.price = price; }
        /** "using" is the status of a card that can be used now. */
        public boolean isAvailable() { return "using".equals(status); }
        public void setStatus(String status) { this.status = status; }
        public void setStoreName(String storeName) { this.storeName = storeName; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setFormattedDate(String formattedDate) { this.formattedDate = formattedDate; }
        public void setFormattedTime(String formattedTime) { this.formattedTime = formattedTime; }
        public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
        public void setIconRes(Integer iconRes) { this.iconRes = iconRes; }
        public void setValidFrom(String validFrom) { this.validFrom = validFrom; }
        public void setValidTo(String validTo) { this.validTo = validTo; }
        public void setCheckInCount(int checkInCount) { this.checkInCount = checkInCount; }
        public void setUsage(String usage) { this.usage = usage; }
        public String getStartDate() { return startTime; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public void setFlag(boolean flag) { this.flag = flag; }
        public void setDatePart(String datePart) { this.datePart = datePart; }
        public void setTimePart(String timePart) { this.timePart = timePart; }
        public void setTitleColor(int color) { titleColor = color; }
        public void setTextColor(int color) { textColor = color; }
        public void setSubTextColor(int color) { subTextColor = color; }
        public void setBackgroundColor(int color) { backgroundColor = color; }
        public void setBorderColor(int color) { borderColor = color; }
        public void setButtonColor(int color) { buttonColor = color; }
        public void setIconColor(int color) { iconColor = color; }
        public void setAccentColor(int color) { accentColor = color; }
    }
}
