/*
 * Pass cards, wallet history, purchase records and check-in. An entry by QR or NFC records a
 * visit on the chosen card (a count card gives one class, a course pass uses its booking) and
 * counts the member into the gate's store; the exit takes a time card's minutes and counts the
 * member out. A course check-in by QR marks the booking checked in. A card's usage lists its
 * visits; its purchase records and the voided tickets set its revoked and expired lots apart.
 */
package stub;

import static stub.StudioStub.obj;

import stub.StudioStub.Fail;
import stub.StudioStub.Req;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Cards {
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    // Error codes of this stub, from the check-in codes the app maps.
    static final int UNKNOWN_GATE = -710012, NOT_OPEN = -710013, ALREADY_IN = -710014, NOT_IN = -710015;
    static final int CARD_INVALID = -710016, USED_UP = -710017, OVERDRAFT = -710018, STORE_FULL = -710019;
    static final int ALREADY_CHECKED_IN = -710022;

    static void routes(StudioStub s) {
        Seed d = s.data;
        s.on("GET", "api/v3/member/{memberId}/passcards", r -> {
            Seed.Member m = holder(s, r);
            List<Object> cards = new ArrayList<>();
            for (Seed.Passcard p : d.passcards) {
                if (p.memberId.equals(m.id)) {
                    cards.add(card(d, p));
                }
            }
            return obj("member", obj("id", m.id, "name", m.name), "cards", cards,
                    "style", obj("category", "", "icon", obj("resId", null, "url", ""), "backgroundColor", "#FFFFFF",
                            "borderColor", "#E4572E", "titleColor", "#212121", "textColor", "#424242", "subTextColor", "#757575",
                            "iconColor", "#E4572E", "buttonColor", "#E4572E", "accentColor", "#F3A712"));
        });
        s.on("GET", "api/brand/{brandId}/passcard/using", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> items = new ArrayList<>();
            Seed.Visit v = openVisit(d, m);
            if (v != null) {
                long used = Duration.between(v.entryAt, LocalDateTime.now()).toMinutes();
                Seed.Passcard p = v.bookingId == null ? d.passcard(v.passcardId) : null;
                items.add(obj("name", p == null ? d.course(d.schedule(d.booking(v.bookingId).scheduleId).courseId).name : p.name,
                        "type", v.kind, "entryAt", v.entryAt.format(SLASH),
                        "startDate", p == null ? "" : Seed.day(p.validFrom).format(Seed.DAY),
                        "expireDate", p == null ? "" : Seed.day(p.validTo).format(Seed.DAY),
                        "remainingTime", p == null ? 0 : p.balance - used, "totalTime", p == null ? "" : String.valueOf(p.total),
                        "usedTime", used));
            }
            return obj("items", items);
        });
        s.on("GET", "api/brand/{brandId}/passcard/{passcardId}/records", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> records = new ArrayList<>(), invalid = new ArrayList<>();
            for (Seed.Purchase pu : d.purchases) {
                Seed.Passcard p = d.passcard(pu.passcardId);
                if (pu.memberId.equals(m.id) && p.id.equals(r.s("passcardId"))) {
                    Map<String, Object> record = purchase(d, pu, p);
                    (invalid(record) ? invalid : records).add(record);
                }
            }
            int size = r.i("size", 10);
            return obj("totalRecords", records.size(), "pageCount", (records.size() + size - 1) / size,
                    "records", records.subList(0, Math.min(size, records.size())), "invalidRecords", invalid);
        });
        s.on("GET", "api/brand/{brandId}/wallet/history", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            Map<String, List<Object>> increase = new LinkedHashMap<>(), decrease = new LinkedHashMap<>();
            List<Seed.WalletEntry> entries = new ArrayList<>(d.wallet);
            entries.sort((a, b) -> b.day != a.day ? b.day - a.day : b.time.compareTo(a.time));
            for (Seed.WalletEntry w : entries) {
                if (w.memberId.equals(m.id)) {
                    String month = Seed.day(w.day).format(DateTimeFormatter.ofPattern("yyyy 年 MM 月"));
                    (w.type.equals("increase") ? increase : decrease).computeIfAbsent(month, k -> new ArrayList<>())
                            .add(obj("content", w.title + " " + (w.type.equals("increase") ? "+" : "-") + w.amount + " 點",
                                    "remark", Seed.day(w.day).format(Seed.DAY) + " " + w.time, "footer", "餘額 " + w.balance + " 點"));
                }
            }
            return obj("success", true, "increaseGroups", groups(increase), "decreaseGroups", groups(decrease));
        });
        s.on("GET", "api/brand/{brandId}/passcard/{passcardId}/usage", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> records = new ArrayList<>();
            for (int i = d.visits.size() - 1; i >= 0; i--) {
                Seed.Visit v = d.visits.get(i);
                if (v.memberId.equals(m.id) && d.passcard(r.s("passcardId")).id.equals(v.passcardId)) {
                    records.add(obj("storeName", d.store(v.storeId).name, "entryAt", v.entryAt.format(Seed.STAMP),
                            "exitAt", v.exitAt == null ? null : v.exitAt.format(Seed.STAMP), "used", v.used,
                            "unit", v.kind.equals("time") ? "分鐘" : v.kind.equals("count") ? "堂" : ""));
                }
            }
            return obj("totalRecords", records.size(), "records", records.subList(0, Math.min(r.i("size", 10), records.size())));
        });
        // The member's voided purchases, latest first: a HEADER row for each day they ended, then a CHILD row each.
        s.on("GET", "api/brand/{brandId}/tickets/invalid", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Map<String, Object>> voided = new ArrayList<>();
            for (Seed.Purchase pu : d.purchases) {
                Map<String, Object> record = purchase(d, pu, d.passcard(pu.passcardId));
                if (pu.memberId.equals(m.id) && invalid(record)) {
                    voided.add(record);
                }
            }
            voided.sort((a, b) -> ((String) b.get("endDate")).compareTo((String) a.get("endDate")));
            List<Object> rows = new ArrayList<>();
            String day = "";
            for (Map<String, Object> v : voided) {
                String end = ((String) v.get("endDate")).substring(0, 10).replace("-", "/");
                if (!end.equals(day)) {
                    day = end;
                    rows.add(obj("type", "HEADER", "date", end));
                }
                rows.add(obj("type", "CHILD", "title", v.get("name"), "subtitle", d.passcard((String) v.get("unlimitedId")).name,
                        "tagText", v.get("status").equals("cancel") ? "已撤銷" : "已過期",
                        "descriptionOne", "使用期間 " + ((String) v.get("startDate")).substring(0, 10) + " - " + end.replace("/", "-"),
                        "descriptionTwo", "購買數量 " + v.get("amount"), "descriptionThree", "剩餘 " + v.get("remainAmount")));
            }
            return rows;
        });
        s.on("POST", "api/member/{memberId}/passive-qr", r -> {
            Seed.Member m = holder(s, r);
            String card = "course".equals(r.s("passType")) ? "course" : d.passcard(r.need("passcardId")).id;
            if (!card.equals("course") && (!d.passcard(card).memberId.equals(m.id) || !status(d.passcard(card)).equals("using"))) {
                throw new Fail(400, CARD_INVALID, "此票卡無法使用");
            }
            String token = "Q" + Long.toHexString(s.random.nextLong());
            d.passiveTokens.put(token, m.id + "/" + card);
            return obj("token", token, "time", LocalDateTime.now().format(SLASH));
        });
        // QRCodeCheckIn, scanQRCodeInNOut and UserInfoPnId all post to the base URL itself.
        s.on("POST", "", r -> r.body.has("direction") ? scan(s, r) : r.body.has("mode") ? checkIn(d, r) : Studio.pnId(s, r));
    }

    /** The card holder: the token's member. */
    static Seed.Member holder(StudioStub s, Req r) {
        return s.memberOf(r.s("Authorization"));
    }

    static Seed.Visit openVisit(Seed d, Seed.Member m) {
        for (Seed.Visit v : d.visits) {
            if (v.memberId.equals(m.id) && v.exitAt == null) {
                return v;
            }
        }
        return null;
    }

    static Map<String, Object> card(Seed d, Seed.Passcard p) {
        int checkIns = 0;
        for (Seed.Visit v : d.visits) {
            checkIns += p.id.equals(v.passcardId) ? 1 : 0;
        }
        String purchased = "";
        for (Seed.Purchase pu : d.purchases) {
            purchased = pu.passcardId.equals(p.id) && pu.status == null ? Seed.at(pu.day, pu.time).format(Seed.STAMP) : purchased;
        }
        boolean unlimited = p.kind.equals("unlimited");
        return obj("type", p.kind, "cardId", p.id, "unlimitedId", unlimited ? p.id : "", "name", p.name, "subtitle", p.cardNo,
                "remaining", p.balance, "total", p.total, "unit", p.kind.equals("time") ? "分鐘" : p.kind.equals("count") ? "堂" : "",
                "validDate", unlimited ? Seed.day(p.validTo) + " 23:59" : "", "usingItems", List.of("入場", "團體課程"),
                "validFrom", Seed.day(p.validFrom).format(Seed.DAY), "validTo", Seed.day(p.validTo).format(Seed.DAY),
                "checkInCount", checkIns, "usage", p.kind.equals("count") ? "每次入場扣 1 堂" : p.note,
                "startTime", Seed.day(p.validFrom) + " 00:00", "date", purchased, "expireDate", Seed.day(p.validTo).format(Seed.DAY),
                "note", p.note, "status", status(p), "flag", false, "price", p.price, "storeName", "", "imageUrl", "");
    }

    static String status(Seed.Passcard p) {
        return p.validFrom > 0 ? "inactive" : p.validTo < 0 ? "expire" : "using";
    }

    static Map<String, Object> purchase(Seed d, Seed.Purchase pu, Seed.Passcard p) {
        List<String> stores = new ArrayList<>();
        for (Seed.Store st : d.stores) {
            stores.add(st.name);
        }
        // A purchase with a status of its own is an earlier lot of the card, with its own amounts and days.
        boolean lot = pu.status != null;
        int from = lot ? pu.day : p.validFrom, to = lot ? pu.validTo : p.validTo;
        return obj("recordId", pu.id, "unlimitedId", p.id, "name", pu.title, "acceptStores", stores, "customPoint", false,
                "gift", false, "forever", false, "highlight", null, "amount", lot ? pu.amount : p.total,
                "remainAmount", lot ? pu.remain : p.balance, "status", lot ? pu.status : status(p), "paymentStatus", "paid",
                "durationType", 1, "startType", "IMMEDIATELY",
                "startDate", Seed.day(from) + " 00:00:00", "endDate", Seed.day(to) + " 23:59:59",
                "validPeriod", to - from + 1, "validPeriodUnit", "D");
    }

    /** A purchase that can no longer be used: revoked or expired. */
    static boolean invalid(Map<String, Object> record) {
        return record.get("status").equals("cancel") || record.get("status").equals("expire");
    }

    static List<Object> groups(Map<String, List<Object>> byMonth) {
        List<Object> list = new ArrayList<>();
        byMonth.forEach((month, items) -> list.add(obj("title", month, "items", items)));
        return list;
    }

    /** The store whose gate (or id) this is. */
    static Seed.Store gate(Seed d, String key) {
        for (Seed.Store st : d.stores) {
            if (st.gates.contains(key) || st.id.equals(key) || st.code.equals(key)) {
                return st;
            }
        }
        throw new Fail(400, UNKNOWN_GATE, "無法辨識的感應點");
    }

    /** The member's course booking of today that can be checked into now. */
    static Seed.Booking todays(Seed d, Seed.Booking b) {
        Seed.Schedule sc = d.schedule(b.scheduleId);
        LocalDateTime now = LocalDateTime.now();
        if (now.isBefore(sc.startAt.minusMinutes(sc.entryBefore)) || now.isAfter(sc.endAt)) {
            throw new Fail(400, NOT_OPEN, "尚未開放報到");
        }
        return b;
    }

    static Object scan(StudioStub s, Req r) {
        Seed d = s.data;
        Seed.Member m = Members.known(d, r.need("memberAccount"));
        Seed.Visit open = openVisit(d, m);
        Map<String, Object> reply;
        if (r.need("direction").equals("entry")) {
            Seed.Store st = gate(d, r.need("gateKey"));
            if (open != null) {
                throw new Fail(400, ALREADY_IN, "已入場，請先離場");
            }
            if (st.headCount >= st.capacity) {
                throw new Fail(400, STORE_FULL, "場館人數已滿");
            }
            Seed.Visit v = new Seed.Visit();
            if ("course".equals(r.s("passType"))) {
                Seed.Booking booking = null;
                for (Seed.Booking b : Courses.active(d, m)) {
                    Seed.Schedule sc = d.schedule(b.scheduleId);
                    if (sc.date().equals(LocalDate.now()) && !b.status.equals("0") && Courses.match(r.s("courseCode"), d.course(sc.courseId).code)) {
                        booking = b;
                    }
                }
                if (booking == null) {
                    throw new Fail(400, CARD_INVALID, "今日沒有可入場的課程");
                }
                todays(d, booking).status = "2";
                booking.checkedInAt = booking.checkedInAt == null ? LocalDateTime.now() : booking.checkedInAt;
                v.bookingId = booking.id;
                v.passcardId = booking.paidFrom;
                v.kind = "course";
            } else {
                Seed.Passcard p = d.passcard(r.need("cardId"));
                if (!p.memberId.equals(m.id) || !status(p).equals("using")) {
                    throw new Fail(400, CARD_INVALID, "此票卡無法使用");
                }
                if (p.kind.equals("count") && p.balance < 1) {
                    throw new Fail(400, USED_UP, "票卡堂數已用完");
                }
                if (p.kind.equals("time") && p.balance <= 0) {
                    throw new Fail(400, OVERDRAFT, "計時卡已透支");
                }
                if (p.kind.equals("count")) {
                    p.balance--;
                    v.used = 1;
                }
                v.passcardId = p.id;
                v.kind = p.kind;
            }
            st.headCount++;
            v.id = d.nextId("V");
            v.memberId = m.id;
            v.storeId = st.id;
            v.entryAt = LocalDateTime.now();
            d.visits.add(v);
            open = v;
            reply = obj("direction", "entry");
        } else {
            if (open == null) {
                throw new Fail(400, NOT_IN, "尚未入場");
            }
            open.exitAt = LocalDateTime.now();
            if (open.kind.equals("time")) {
                open.used = (int) Math.max(1, (Duration.between(open.entryAt, open.exitAt).getSeconds() + 59) / 60);
                d.passcard(open.passcardId).balance -= open.used;
            }
            Seed.Store st = d.store(open.storeId);
            st.headCount = Math.max(0, st.headCount - 1);
            reply = obj("direction", "exit");
        }
        Seed.Store st = d.store(open.storeId);
        int remaining = open.bookingId == null ? d.passcard(open.passcardId).balance : 0;
        reply.putAll(obj("visitId", open.id, "passcardId", open.passcardId, "used", open.used, "remaining", remaining,
                "arrearsAmount", Math.max(0, -remaining), "storeId", st.id, "storeName", st.name, "headCount", st.headCount,
                "time", LocalDateTime.now().format(SLASH)));
        return reply;
    }

    static Object checkIn(Seed d, Req r) {
        Seed.Booking b = d.booking(r.need("bookingId"));
        Seed.Schedule sc = d.schedule(b.scheduleId);
        // pnId names the member (an account) or the place (a store or gate) of the check-in.
        String place = r.s("pnId");
        Seed.Member who = place == null ? null : Members.byAccount(d, place);
        if (who != null ? !who.id.equals(b.memberId)
                : place != null && !place.isEmpty() && !gate(d, place).id.equals(d.course(sc.courseId).storeId)) {
            throw new Fail(400, UNKNOWN_GATE, "不是此課程的預約或場館");
        }
        if (b.status.equals("2")) {
            throw new Fail(400, ALREADY_CHECKED_IN, "已完成報到");
        }
        if (!b.status.equals("1")) {
            throw new Fail(400, CARD_INVALID, "此預約無法報到");
        }
        todays(d, b).status = "2";
        b.checkedInAt = LocalDateTime.now();
        return obj("bookingId", b.id, "checkedInAt", b.checkedInAt.format(SLASH));
    }
}
