/*
 * Accounts, verification codes, login and the member's own data. The SMS gateway is not rebuilt:
 * each code it would have sent is kept per account in StudioStub.codes (read by sentCode).
 */
package stub;

import static stub.StudioStub.obj;

import com.google.gson.JsonElement;

import stub.StudioStub.Fail;
import stub.StudioStub.Req;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Members {
    // Error codes of this stub (the app shows any code with its message).
    static final int NO_ACCOUNT = -10002, ACCOUNT_TAKEN = -10040, WRONG_CODE = -60000014;
    static final int WRONG_LOGIN = -10010, WRONG_HASH = -10011;
    // Member fields that setMemberInfo may change.
    static final String[] EDITABLE = {"name", "email", "phone", "birthday", "gender", "carrier", "address", "photo",
            "primarySetting", "secondarySetting"};
    // A subscription's state as the app's ticketState (1 active, 2 pending payment, 4 cancelled), and in words.
    static final List<String> SUBSCRIPTION_STATES = List.of("", "active", "pending", "", "canceled");
    static final String[] SUBSCRIPTION_TEXT = {"", "訂閱中", "待付款", "", "已取消"};

    static void routes(StudioStub s) {
        Seed d = s.data;
        // Account to the code confirmed for it, until the password step uses it.
        Map<String, String> confirmed = new HashMap<>();
        s.on("GET", "api/account/status", r -> {
            Seed.Member m = known(d, r.need("account"));
            // 0: verified, the password step follows; -1: the account must first be verified.
            boolean fieldsDone = !m.name.isEmpty() && !m.email.isEmpty() && !m.birthday.isEmpty();
            return obj("errorCode", m.verified ? 0 : -1, "requireFieldsDone", fieldsDone);
        });
        s.on("POST", "api/login", r -> {
            Seed.Member m = byAccount(d, r.need("account"));
            if (m == null || !StudioStub.md5(m.password).equalsIgnoreCase(r.need("password"))) {
                throw new Fail(400, WRONG_LOGIN, "帳號或密碼錯誤");
            }
            return obj("token", s.newToken(m.id), "memberId", m.id, "userId", m.id, "customerId", m.id,
                    "account", m.account, "memberNo", m.memberNo, "name", m.name);
        });
        s.on("POST", "api/verify-code/new", r -> {
            String account = plain(r.need("account"));
            if (byAccount(d, account) != null) {
                throw new Fail(400, ACCOUNT_TAKEN, "此帳號已註冊");
            }
            return sendCode(s, account);
        });
        s.on("POST", "api/verify-code/verify", r -> sendCode(s, known(d, r.need("account")).account));
        s.on("POST", "api/member/verify-code", r -> sendCode(s, known(d, r.need("account")).account));
        StudioStub.Handler confirm = r -> {
            String account = plain(r.need("account"));
            if (!r.need("code").equals(s.codes.get(account))) {
                throw new Fail(400, WRONG_CODE, "驗證碼錯誤");
            }
            s.codes.remove(account);
            Seed.Member m = byAccount(d, account);
            if (m != null) {
                m.verified = true;
            }
            confirmed.put(account, r.need("code"));
            return obj("account", account, "confirmed", true);
        };
        s.on("POST", "api/verify-code/confirm", confirm);
        s.on("POST", "api/member/verify-code/confirm", confirm);
        // The confirmed account sets its password and the profile fields given; a new account becomes a member.
        s.on("POST", "api/member/register", r -> {
            String account = confirmedAccount(confirmed, r);
            Seed.Member m = byAccount(d, account);
            if (m == null) {
                m = new Seed.Member();
                for (String field : EDITABLE) {
                    set(m, field, "");
                }
                m.id = d.nextId("M");
                m.memberNo = d.nextId("A");
                m.account = m.phone = account;
                m.verified = true;
                m.partners = new ArrayList<>();
                d.members.add(m);
            }
            for (String field : new String[] {"name", "email", "birthday"}) {
                if (r.s(field) != null && !r.s(field).isEmpty()) {
                    set(m, field, r.s(field));
                }
            }
            m.password = r.need("password");
            return memberInfo(m);
        });
        s.on("POST", "api/member/password", r -> {
            Seed.Member m = known(d, confirmedAccount(confirmed, r));
            m.password = r.need("password");
            return obj("account", m.account, "reset", true);
        });
        s.on("POST", "api/member/email/verify", r -> {
            // hash = MD5 of brand id, "_", phone as "886" + 9 digits, "_", e-mail.
            String phone = r.need("phone");
            for (Seed.Member m : d.members) {
                if (("886" + m.phone.substring(1)).equals(phone)
                        && StudioStub.md5(d.brand.id + "_" + phone + "_" + m.email).equals(r.need("hash"))) {
                    return obj("email", m.email, "sent", true);
                }
            }
            throw new Fail(400, WRONG_HASH, "驗證資料不符");
        });
        s.on("GET", "api/member/{memberId}", r -> memberInfo(s.memberOf(r.s("Authorization"))));
        s.on("PUT", "api/member", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            for (String field : EDITABLE) {
                JsonElement v = r.body.get(field);
                if (v != null && !v.isJsonNull()) {
                    set(m, field, v.getAsString());
                }
            }
            return memberInfo(m);
        });
        s.on("GET", "api/v3/setting", r -> {
            s.memberOf(r.s("Authorization"));
            return d.baseSettings;
        });
        s.on("GET", "api/brand/{brandId}/user", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            return obj("carrier", m.carrier, "name", m.name, "photo", obj("url", m.photo), "birthday", m.birthday);
        });
        s.on("GET", "api/member/{memberId}/home", r -> {
            Seed.Member m = d.member(r.s("memberId"));
            List<Object> records = new ArrayList<>();
            for (Seed.Booking b : Courses.upcoming(d, m)) {
                // The Home tab reads its time as "M/d HH:mm" and finds today's bookings by the date part.
                Map<String, Object> row = record(d, m, b);
                row.put("time", d.schedule(b.scheduleId).startAt.format(java.time.format.DateTimeFormatter.ofPattern("M/d HH:mm")));
                records.add(row);
            }
            return obj("memberNo", m.memberNo, "email", m.email, "activeDays", -m.joinedDay, "records", records);
        });
        // All the member's bookings, cancelled ones too, latest course first, each with its status in words.
        s.on("GET", "api/account/bookings", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> records = new ArrayList<>();
            for (Seed.Schedule sc : Courses.sorted(d)) {
                for (Seed.Booking b : d.bookings) {
                    if (b.memberId.equals(m.id) && b.scheduleId.equals(sc.id)) {
                        Map<String, Object> row = record(d, m, b);
                        row.put("status", Courses.STATUS_TEXT[Integer.parseInt(b.status)]);
                        records.add(0, row);
                    }
                }
            }
            return records;
        });
        // The account page's rows (the app's TicketInfo): pass cards (type 1), points (type 2), subscriptions (type 5).
        s.on("GET", "api/account/tickets", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> rows = new ArrayList<>();
            for (Seed.Passcard p : d.passcards) {
                if (p.memberId.equals(m.id) && p.validTo >= 0) {
                    rows.add(obj("ticketId", p.id, "ticketType", 1, "iconName", p.name, "usable", true,
                            "status", p.kind.equals("unlimited") ? "不限次數" : "剩餘 " + p.balance + (p.kind.equals("time") ? " 分鐘" : " 堂"),
                            "description", "有效期限 " + Seed.day(p.validFrom) + " 至 " + Seed.day(p.validTo)));
                }
            }
            for (Seed.Point p : d.points) {
                if (p.memberId.equals(m.id)) {
                    rows.add(obj("ticketId", p.id, "ticketType", 2, "iconName", p.name, "usable", true, "status", p.amount + " " + p.unit));
                }
            }
            for (Seed.Subscription sb : d.subscriptions) {
                if (sb.memberId.equals(m.id)) {
                    int state = SUBSCRIPTION_STATES.indexOf(sb.state);
                    rows.add(obj("ticketId", sb.id, "ticketType", 5, "iconName", sb.name, "category", sb.category, "usable", true,
                            "pending", state == 2, "ticketState", state, "tagText", SUBSCRIPTION_TEXT[state], "tagStyle", state == 2 ? -2 : 1,
                            "status", "每期 NT$ " + sb.price, "description", state == 4 ? "" : "下次扣款日 " + Seed.day(sb.nextDay)));
                }
            }
            return rows;
        });
        // A subscription as the app's program rows: the unpaid period first (status 1), the details, then a row per action.
        s.on("GET", "api/account/subscription/{ticketId}", r -> {
            Seed.Subscription sb = subscription(s, r);
            int state = SUBSCRIPTION_STATES.indexOf(sb.state);
            List<Object> rows = new ArrayList<>();
            if (state == 2) {
                rows.add(obj("status", 1, "name", "本期款項請於 " + Seed.day(sb.nextDay) + " 前完成付款",
                        "termsUrl", s.baseUrl() + "ec/subscription/" + sb.id + "/pay?from=app"));
            }
            rows.add(obj("title", "方案名稱", "content", sb.name, "secondTitle", "訂閱狀態", "secondContent", SUBSCRIPTION_TEXT[state],
                    "thirdTitle", "每期金額", "thirdContent", "NT$ " + sb.price,
                    "fourthTitle", "下次扣款日", "fourthContent", state == 4 ? "" : Seed.day(sb.nextDay).toString(),
                    "fifthTitle", "扣款卡片", "fifthContent", sb.card));
            if (state != 4) {
                rows.add(obj("cardId", sb.cardId, "failCardId", state == 2 ? sb.cardId : null, "canEdit", state == 1));
                rows.add(obj("canCancelSubscribe", true, "canChangeCard", state == 2));
            }
            rows.add(obj("showRefundInfo", true));
            return rows;
        });
        s.on("DELETE", "api/account/subscription/{ticketId}", r -> {
            Seed.Subscription sb = subscription(s, r);
            if (sb.state.equals("canceled")) {
                throw new Fail(400, Courses.NOT_CANCELLABLE, "此訂閱已取消");
            }
            sb.state = "canceled";
            return obj("id", sb.id, "state", sb.state);
        });
        // The gift box: every gift of the brand's stores that is still valid, read in the popup or not.
        s.on("GET", "api/account/gifts", r -> {
            s.memberOf(r.s("Authorization"));
            List<Object> gifts = new ArrayList<>();
            for (Seed.Gift g : d.gifts) {
                if (g.validTo >= 0) {
                    gifts.add(obj("id", g.id, "name", g.title, "imageUrl", g.image, "description", g.description,
                            "validTo", Seed.day(g.validTo).format(Seed.DAY)));
                }
            }
            return obj("hasGifts", !gifts.isEmpty(), "gifts", gifts);
        });
        s.on("POST", "api/logout", r -> {
            s.memberOf(r.s("Authorization"));
            s.dropToken(r.s("Authorization"));
            return null;
        });
        s.on("GET", "api/user/{userId}/partners", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> list = new ArrayList<>();
            for (Seed.Partner p : m.partners) {
                list.add(obj("name", p.name, "userId", m.id, "partnerId", p.partnerId));
            }
            return list;
        });
        s.on("GET", "api/company/{companyId}/user/{userId}/cover-remind", r -> {
            // Reminds a member without a photo to set one, once.
            Seed.Member m = d.member(r.s("userId"));
            boolean remind = m.photo.isEmpty() && !m.reminded;
            m.reminded = true;
            return obj("shouldRemind", remind);
        });
    }

    static void set(Seed.Member m, String field, String value) {
        try {
            Seed.Member.class.getDeclaredField(field).set(m, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's account, once its code is the one confirmed for it; the code is then used up. */
    static String confirmedAccount(Map<String, String> confirmed, Req r) {
        String account = plain(r.need("account"));
        if (!r.need("code").equals(confirmed.get(account))) {
            throw new Fail(400, WRONG_CODE, "驗證碼錯誤");
        }
        confirmed.remove(account);
        return account;
    }

    static String plain(String account) {
        return account.replace(" ", "");
    }

    static Seed.Member byAccount(Seed d, String account) {
        for (Seed.Member m : d.members) {
            if (m.account.equals(plain(account))) {
                return m;
            }
        }
        return null;
    }

    /** The member with this account; 400 when there is none. */
    static Seed.Member known(Seed d, String account) {
        Seed.Member m = byAccount(d, account);
        if (m == null) {
            throw new Fail(400, NO_ACCOUNT, "查無此帳號");
        }
        return m;
    }

    static Object sendCode(StudioStub s, String account) {
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(plain(account), code);
        return obj("account", plain(account), "sent", true);
    }

    /** A booking as a record row of the Home page and the account page. */
    static Map<String, Object> record(Seed d, Seed.Member m, Seed.Booking b) {
        Seed.Schedule sc = d.schedule(b.scheduleId);
        Seed.Course c = d.course(sc.courseId);
        return obj("id", b.id, "date", sc.date().format(Courses.SLASH_DAY), "studentName", m.name,
                "location", d.store(c.storeId).name + " " + c.room, "status", b.status, "courseName", c.name,
                "time", sc.hours());
    }

    /** The token's own subscription named by the path's ticketId. */
    static Seed.Subscription subscription(StudioStub s, Req r) {
        Seed.Member m = s.memberOf(r.s("Authorization"));
        return Seed.find(s.data.subscriptions, sb -> sb.id.equals(r.s("ticketId")) && sb.memberId.equals(m.id), "subscription");
    }

    static Map<String, Object> memberInfo(Seed.Member m) {
        return obj("memberId", m.id, "account", m.account, "memberNo", m.memberNo, "name", m.name, "email", m.email,
                "phone", m.phone, "birthday", m.birthday, "gender", m.gender, "carrier", m.carrier, "address", m.address,
                "photo", m.photo, "primarySetting", m.primarySetting, "secondarySetting", m.secondarySetting);
    }
}
