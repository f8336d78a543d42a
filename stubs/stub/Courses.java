/*
 * Courses, their schedules, bookings and free-seat notifications. A booking takes seats and is
 * paid from an unlimited card, a count card, points or a time card; a new headcount moves both,
 * and cancelling gives both back.
 * The payment service is not rebuilt: an online booking stays unpaid.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class Courses {
    static final DateTimeFormatter SLASH_DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    // Error codes of this stub, from the ones the app maps.
    static final int FULL = -720001, NO_BALANCE = -720002, ALREADY_BOOKED = -720003, CLOSED = -720004;
    static final int NOT_FULL = -700011, NOT_YOURS = -700012, NOT_CANCELLABLE = -700013;
    // Pay ways in the order a booking without a chosen one tries them.
    static final String[] PAY_TYPES = {"package", "count", "point", "hour"};
    static final String[] PAY_NAMES = {"套票", "堂數", "點數", "時數"};
    // The kind of card each pay way uses, after "online" (none).
    static final String[] CARD_KINDS = {"online", "unlimited", "count", "point", "time"};
    // Booking statuses: "0" unpaid (online), "1" booked, "2" checked in, "3" cancelled.
    static final String[] STATUS_TEXT = {"未付款", "已預約", "已報到", "已取消"};
    static final String[] STATUS_COLOR = {"#F3A712", "#2E7D32", "#1565C0", "#9E9E9E"};

    static void routes(StudioStub s) {
        Seed d = s.data;
        s.on("GET", "api/search-filter", r -> {
            List<Object> stores = new ArrayList<>(), courseGroups = new ArrayList<>(), teacherGroups = new ArrayList<>();
            for (Seed.Store st : d.stores) {
                stores.add(obj("id", st.id, "name", st.name));
                List<Object> courses = new ArrayList<>(), teachers = new ArrayList<>();
                for (Seed.Course c : d.courses) {
                    if (c.storeId.equals(st.id)) {
                        courses.add(obj("id", c.id, "name", c.name));
                    }
                }
                for (Seed.Teacher t : d.teachers) {
                    if (t.storeIds.contains(st.id)) {
                        teachers.add(obj("id", t.id, "name", t.name));
                    }
                }
                courseGroups.add(obj("id", st.id, "name", st.name, "courses", courses));
                teacherGroups.add(obj("id", st.id, "name", st.name, "teachers", teachers));
            }
            return obj("stores", stores, "courseGroups", courseGroups, "teacherGroups", teacherGroups);
        });
        s.on("GET", "api/course/schedule", r -> {
            List<Object> days = new ArrayList<>();
            LocalDate from = date(r.need("from")), to = date(r.need("to"));
            for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
                List<Object> bookings = new ArrayList<>();
                for (Seed.Schedule sc : sorted(d)) {
                    Seed.Course c = d.course(sc.courseId);
                    if (sc.date().equals(day) && match(r.s("storeId"), c.storeId) && match(r.s("staffId"), c.teacherId)
                            && match(r.s("courseId"), c.id) && match(r.s("groupId"), c.categoryId)
                            && match(r.s("categoryId"), c.categoryId)) {
                        bookings.add(obj("courseId", sc.id, "courseName", c.name, "time", sc.hours().substring(0, 5), "ecItem", c.ecItemId != null,
                                "ecItemId", c.ecItemId == null ? "" : c.ecItemId, "primaryTeacherId", c.teacherId, "fallbackTeacherId", c.teacherId,
                                "teacherName", d.teacher(c.teacherId).name, "storeName", d.store(c.storeId).name,
                                "duration", Duration.between(sc.startAt, sc.endAt).toMinutes() + " 分鐘", "picture", c.picture,
                                "description", c.subtitle, "typeName", c.type.equals("PrivateCourse") ? "私人課程" : "團體課程",
                                "term", c.type.equals("TermCourse"), "payWays", Arrays.asList(PAY_NAMES)));
                    }
                }
                days.add(obj("date", day.format(SLASH_DAY), "bookings", bookings));
            }
            return days;
        });
        s.on("GET", "api/user/{userId}/schedule", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            LocalDate from = date(r.need("from"));
            LocalDate to = r.s("to") == null || r.s("to").isEmpty() ? from.plusDays(6) : date(r.s("to"));
            List<Object> slots = new ArrayList<>();
            for (Seed.Booking b : active(d, m)) {
                Seed.Schedule sc = d.schedule(b.scheduleId);
                if (!sc.date().isBefore(from) && !sc.date().isAfter(to)) {
                    slots.add(obj("date", sc.date().format(Seed.DAY), "scheduleId", sc.id, "bookingId", b.id));
                }
            }
            return obj("slots", slots);
        });
        s.on("GET", "api/schedule/{scheduleId}", r -> detail(d, d.schedule(r.s("scheduleId"))));
        s.on("GET", "api/schedule/{scheduleId}/user/{userId}/appointments", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            Seed.Schedule sc = d.schedule(r.s("scheduleId"));
            long minutes = Duration.between(sc.startAt, sc.endAt).toMinutes();
            String duration = String.format("%02d:%02d", minutes / 60, minutes % 60);
            List<Object> list = new ArrayList<>();
            for (Seed.Booking b : active(d, m)) {
                if (b.scheduleId.equals(sc.id)) {
                    list.add(obj("courseId", sc.id, "count", b.count, "remark", "",
                            "schedule", obj("slots", List.of(obj("durationText", duration))), "attendees", List.of()));
                }
            }
            return list;
        });
        s.on("PUT", "api/schedule/{scheduleId}/appointment", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            Seed.Schedule sc = d.schedule(r.s("scheduleId"));
            for (Seed.Booking b : active(d, m)) {
                if (b.scheduleId.equals(sc.id)) {
                    int count = r.i("count", b.count);
                    return order(d, count == 0 ? cancel(s, m, b) : change(d, m, b, count));
                }
            }
            throw new Fail(404, NOT_YOURS, "查無此預約");
        });
        s.on("GET", "api/schedule/{scheduleId}/free-seat-notification", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            return obj("freeSeatNotification", alerts(d, m).contains(d.schedule(r.s("scheduleId")).id));
        });
        s.on("POST", "api/schedule/{scheduleId}/free-seat-notification", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            Seed.Schedule sc = d.schedule(r.s("scheduleId"));
            if (sc.booked < sc.capacity) {
                throw new Fail(400, NOT_FULL, "課程尚有空位，可直接預約");
            }
            alerts(d, m).add(sc.id);
            return obj("message", obj("title", "已設定空位通知"));
        });
        s.on("DELETE", "api/schedule/{scheduleId}/free-seat-notification", r -> {
            alerts(d, s.memberOf(r.s("Authorization"))).remove(d.schedule(r.s("scheduleId")).id);
            return obj("message", obj("title", "已取消空位通知"));
        });
        s.on("GET", "api/schedule/{scheduleId}/pay-ways", r -> {
            s.memberOf(r.s("Authorization"));
            Seed.Schedule sc = d.schedule(r.s("scheduleId"));
            Seed.Course c = d.course(sc.courseId);
            List<Object> ways = new ArrayList<>();
            for (int i = 0; i < PAY_TYPES.length; i++) {
                ways.add(obj("payWayId", PAY_TYPES[i], "name", PAY_NAMES[i], "type", PAY_TYPES[i], "price", cost(sc, c, PAY_TYPES[i], 1)));
            }
            Map<String, Object> reply = seats(sc);
            reply.put("payWays", ways);
            reply.put("onlinePayment", c.onlinePrice > 0 ? obj("originalPrice", c.price, "specialPrice", c.onlinePrice) : null);
            return reply;
        });
        s.on("GET", "api/schedule/{scheduleId}/user/{userId}/payments", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            Seed.Schedule sc = d.schedule(r.s("scheduleId"));
            List<Object> groups = new ArrayList<>();
            for (String type : PAY_TYPES) {
                List<Object> items = new ArrayList<>();
                int total = 0;
                for (Object[] source : sources(d, m, type)) {
                    int quantity = (int) source[1];
                    total += quantity;
                    items.add(obj("pointId", source[0], "quantity", quantity, "alertRequired", false, "typeCode", "IMMEDIATELY",
                            "baseDate", source[3], "unit", "D", "startDate", source[2], "endDate", source[3], "inactive", false,
                            "unlimited", type.equals("package"), "permanent", false));
                }
                groups.add(obj("payWayId", type, "type", type, "count", total, "items", items));
            }
            return obj("maxBookingCount", Math.max(0, sc.capacity - sc.booked), "groups", groups);
        });
        s.on("GET", "api/booking-order", r -> order(d, d.booking(r.need("bookingOrderId"))));
        s.on("POST", "api/booking", r -> order(d, book(s, r)));
        s.on("DELETE", "api/booking-order/{bookingOrderId}", r -> order(d, cancel(s, r)));
        s.on("GET", "api/member/{memberId}/course-access", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            List<Object> list = new ArrayList<>();
            for (Seed.Booking b : active(d, m)) {
                Seed.Schedule sc = d.schedule(b.scheduleId);
                Seed.Course c = d.course(sc.courseId);
                if (sc.date().equals(LocalDate.now()) && !b.status.equals("0")) {
                    list.add(obj("id", b.id, "courseName", c.name, "courseDate", sc.date().format(Seed.DAY),
                            "entryStart", sc.startAt.minusMinutes(sc.entryBefore).format(MINUTE), "entryEnd", sc.endAt.format(MINUTE),
                            "startTime", sc.startAt.format(MINUTE), "endTime", sc.endAt.format(MINUTE),
                            "teacherName", d.teacher(c.teacherId).name, "room", c.room, "status", b.status,
                            "cardNo", b.paidFrom, "cardType", CARD_KINDS[Arrays.asList(PAY_TYPES).indexOf(b.payType) + 1], "courseCodes", List.of(c.code)));
                }
            }
            return list;
        });
    }

    static LocalDate date(String text) {
        return LocalDate.parse(text.trim().substring(0, 10).replace('/', '-'));
    }

    static boolean match(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    static List<Seed.Schedule> sorted(Seed d) {
        List<Seed.Schedule> list = new ArrayList<>(d.schedules);
        list.sort((a, b) -> a.startAt.compareTo(b.startAt));
        return list;
    }

    static java.util.Set<String> alerts(Seed d, Seed.Member m) {
        return d.seatAlerts.computeIfAbsent(m.id, k -> new HashSet<>());
    }

    /** The member's bookings that are not cancelled, in course time order. */
    static List<Seed.Booking> active(Seed d, Seed.Member m) {
        List<Seed.Booking> list = new ArrayList<>();
        for (Seed.Schedule sc : sorted(d)) {
            for (Seed.Booking b : d.bookings) {
                if (b.memberId.equals(m.id) && b.scheduleId.equals(sc.id) && !b.status.equals("3")) {
                    list.add(b);
                }
            }
        }
        return list;
    }

    /** Active bookings whose course has not ended. */
    static List<Seed.Booking> upcoming(Seed d, Seed.Member m) {
        List<Seed.Booking> list = new ArrayList<>();
        for (Seed.Booking b : active(d, m)) {
            Seed.Schedule sc = d.schedule(b.scheduleId);
            if (sc.endAt.isAfter(LocalDateTime.now())) {
                list.add(b);
            }
        }
        return list;
    }

    static Map<String, Object> seats(Seed.Schedule sc) {
        return obj("capacity", sc.capacity, "booked", sc.booked, "privateCapacity", sc.capacity, "privateBooked", sc.booked);
    }

    static Map<String, Object> detail(Seed d, Seed.Schedule sc) {
        Seed.Course c = d.course(sc.courseId);
        LocalDateTime start = sc.startAt;
        Map<String, Object> reply = seats(sc);
        reply.putAll(obj("courseId", c.id, "courseCode", c.code, "name", c.name, "subtitle", c.subtitle, "picture", c.picture,
                "openStart", start.minusDays(7).format(MINUTE), "openEnd", start.format(MINUTE),
                "storeName", d.store(c.storeId).name, "classroom", c.room, "memo", c.memo, "teacherName", d.teacher(c.teacherId).name,
                "startDateTime", start.format(MINUTE), "endDateTime", sc.endAt.format(MINUTE), "status", sc.status,
                "courseTypeId", c.typeId, "courseCategoryId", c.categoryId, "minStartCount", c.minStart, "price", c.price,
                "onlinePayable", c.onlinePrice > 0, "allowOnlineBooking", true,
                "onlinePrice", obj("originalPrice", c.price, "specialPrice", c.onlinePrice),
                "pointOptions", List.of(obj("pointName", "課程點數", "amount", c.points, "unit", "點"))));
        return reply;
    }

    /** What count seats cost in a pay way: classes, points, minutes of a time card, or nothing. */
    static int cost(Seed.Schedule sc, Seed.Course c, String type, int count) {
        switch (type) {
            case "count":
                return count;
            case "point":
                return c.points * count;
            case "hour":
                return (int) Duration.between(sc.startAt, sc.endAt).toMinutes() * count;
            default:
                return 0;
        }
    }

    /** The member's valid sources of a pay way: {id, balance, start, end}. */
    static List<Object[]> sources(Seed d, Seed.Member m, String type) {
        List<Object[]> list = new ArrayList<>();
        if (type.equals("point")) {
            for (Seed.Point p : d.points) {
                if (p.memberId.equals(m.id)) {
                    list.add(new Object[]{p.id, p.amount, "", ""});
                }
            }
            return list;
        }
        String kind = CARD_KINDS[Arrays.asList(PAY_TYPES).indexOf(type) + 1];
        for (Seed.Passcard p : d.passcards) {
            if (p.memberId.equals(m.id) && p.kind.equals(kind) && p.validFrom <= 0 && p.validTo >= 0) {
                list.add(new Object[]{p.id, p.balance, Seed.day(p.validFrom) + " 00:00:00", Seed.day(p.validTo) + " 23:59:59"});
            }
        }
        return list;
    }

    /** Moves amount out of (or, negative, back into) a point or passcard balance. */
    static void take(Seed d, Seed.Member m, String sourceId, int amount, String title) {
        for (Seed.Point p : d.points) {
            if (p.id.equals(sourceId)) {
                p.amount -= amount;
                Seed.WalletEntry w = new Seed.WalletEntry();
                w.id = d.nextId("W");
                w.memberId = m.id;
                w.title = title;
                w.type = amount > 0 ? "decrease" : "increase";
                w.time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
                w.amount = Math.abs(amount);
                w.balance = p.amount;
                d.wallet.add(w);
                return;
            }
        }
        d.passcard(sourceId).balance -= amount;
    }

    static Seed.Booking book(StudioStub s, Req r) {
        Seed d = s.data;
        Seed.Member m = s.memberOf(r.s("Authorization"));
        Seed.Schedule sc = d.schedule(r.s("scheduleId") != null ? r.s("scheduleId") : r.need("id"));
        Seed.Course c = d.course(sc.courseId);
        int count = Math.max(1, r.i("count", 1));
        if (sc.status.equals("suspend") || !sc.startAt.isAfter(LocalDateTime.now())) {
            throw new Fail(400, CLOSED, "此課程已停止預約");
        }
        for (Seed.Booking b : active(d, m)) {
            if (b.scheduleId.equals(sc.id)) {
                throw new Fail(400, ALREADY_BOOKED, "您已預約此課程");
            }
        }
        if (sc.capacity - sc.booked < count) {
            throw new Fail(400, FULL, "課程名額已滿");
        }
        Seed.Booking b = new Seed.Booking();
        String wanted = r.s("payWayId");
        if ("online".equals(wanted)) {
            b.payType = "online";
            b.paidFrom = "";
            b.status = "0";
        } else {
            for (String type : PAY_TYPES) {
                int price = cost(sc, c, type, count);
                for (Object[] source : sources(d, m, type)) {
                    boolean chosen = wanted == null || wanted.equals(type) || wanted.equals(source[0]);
                    if (b.payType == null && chosen && (int) source[1] >= price) {
                        b.payType = type;
                        b.paidFrom = (String) source[0];
                        b.paid = price;
                    }
                }
            }
            if (b.payType == null) {
                throw new Fail(400, NO_BALANCE, "可用的點數或票卡不足");
            }
            take(d, m, b.paidFrom, b.paid, c.name);
            b.status = "1";
        }
        b.id = d.nextId("BK");
        b.orderNumber = "ORD" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + b.id.substring(2);
        b.memberId = m.id;
        b.scheduleId = sc.id;
        b.count = count;
        b.createdAt = Seed.now();
        sc.booked += count;
        d.bookings.add(b);
        return b;
    }

    /** A new headcount for a booking: the seats and the paid cost follow it. */
    static Seed.Booking change(Seed d, Seed.Member m, Seed.Booking b, int count) {
        Seed.Schedule sc = d.schedule(b.scheduleId);
        Seed.Course c = d.course(sc.courseId);
        if (!(b.status.equals("0") || b.status.equals("1")) || !sc.startAt.isAfter(LocalDateTime.now())) {
            throw new Fail(400, NOT_CANCELLABLE, "此預約無法變更");
        }
        if (sc.capacity - sc.booked + b.count < count) {
            throw new Fail(400, FULL, "課程名額已滿");
        }
        if (!b.payType.equals("online")) {
            int price = cost(sc, c, b.payType, count);
            for (Object[] source : sources(d, m, b.payType)) {
                if (source[0].equals(b.paidFrom) && (int) source[1] < price - b.paid) {
                    throw new Fail(400, NO_BALANCE, "可用的點數或票卡不足");
                }
            }
            if (price != b.paid) {
                take(d, m, b.paidFrom, price - b.paid, c.name);
            }
            b.paid = price;
        }
        sc.booked += count - b.count;
        b.count = count;
        return b;
    }

    static Seed.Booking cancel(StudioStub s, Req r) {
        return cancel(s, s.memberOf(r.s("Authorization")), s.data.booking(r.s("bookingOrderId")));
    }

    static Seed.Booking cancel(StudioStub s, Seed.Member m, Seed.Booking b) {
        Seed d = s.data;
        Seed.Schedule sc = d.schedule(b.scheduleId);
        if (!b.memberId.equals(m.id)) {
            throw new Fail(403, NOT_YOURS, "非本人的預約");
        }
        if (!(b.status.equals("0") || b.status.equals("1")) || !sc.startAt.isAfter(LocalDateTime.now())) {
            throw new Fail(400, NOT_CANCELLABLE, "此預約無法取消");
        }
        if (b.paid > 0) {
            take(d, m, b.paidFrom, -b.paid, d.course(sc.courseId).name);
        }
        b.status = "3";
        sc.booked -= b.count;
        // The members waiting for a seat hear of it through the push relay, once.
        for (Map.Entry<String, java.util.Set<String>> waiting : d.seatAlerts.entrySet()) {
            if (waiting.getValue().remove(sc.id)) {
                s.pushes.add(StudioStub.GSON.toJsonTree(obj("to", d.member(waiting.getKey()).account,
                        "data", obj("type", "free_seat", "scheduleId", sc.id, "title", d.course(sc.courseId).name + " 有空位了"))).getAsJsonObject());
            }
        }
        return b;
    }

    static Map<String, Object> order(Seed d, Seed.Booking b) {
        Seed.Schedule sc = d.schedule(b.scheduleId);
        Seed.Course c = d.course(sc.courseId);
        Seed.Member m = d.member(b.memberId);
        int status = Integer.parseInt(b.status);
        LocalDateTime start = sc.startAt;
        String ticket = b.payType.equals("online") ? "線上付款 " + c.onlinePrice + " 元"
                : PAY_NAMES[Arrays.asList(PAY_TYPES).indexOf(b.payType)] + " " + b.paid;
        Seed.Visit visit = null;
        for (Seed.Visit v : d.visits) {
            visit = b.id.equals(v.bookingId) ? v : visit;
        }
        DateTimeFormatter slash = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        boolean cancellable = status <= 1 && start.isAfter(LocalDateTime.now());
        Map<String, Object> term = c.type.equals("TermCourse") ? term(d, c, cancellable) : null;
        return obj("bookingId", b.id, "scheduleId", sc.id, "courseId", c.id, "courseName", c.name, "courseNotice", c.memo.replaceAll("<[^>]*>", ""),
                "courseType", c.type, "image", obj("url", c.picture), "purchaseTime", b.createdAt, "orderNumber", b.orderNumber,
                "teacherName", d.teacher(c.teacherId).name,
                "courseDateTime", obj("left", start.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")), "right", sc.hours()),
                "storeName", d.store(c.storeId).name, "location", c.room, "bookingTitle", c.name, "payUser", m.name,
                "personTicket", obj("left", b.count + " 人", "right", ticket), "status", b.status,
                "checkStatus", STATUS_TEXT[status], "checkStatusColor", STATUS_COLOR[status], "conflictTag", "", "description", c.memo,
                "trainRecord", "", "linkVisible", false, "linkText", "", "linkUrl", "",
                "checkableTime", start.minusMinutes(sc.entryBefore).format(Seed.STAMP), "checkinAvailable", status == 1,
                "bufferEnabled", false, "entryTime", b.checkedInAt == null ? "" : b.checkedInAt.format(slash),
                "exitTime", visit == null || visit.exitAt == null ? "" : visit.exitAt.format(slash),
                "deductStatus", 0, "seats", b.count, "members", List.of(obj("memberId", m.id, "cardNo", b.paidFrom)),
                "cancelButton", obj("title", cancellable ? (term == null ? "取消預約" : "請假") : STATUS_TEXT[status], "isEnabled", cancellable),
                "purchaseDetailVisible", false, "purchaseDetail", "", "makeupTicket", null, "termCourse", term);
    }

    /** A term course's booking: its lessons are the course's schedules, and one can be left. */
    static Map<String, Object> term(Seed d, Seed.Course c, boolean cancellable) {
        List<Object> lessons = new ArrayList<>();
        for (Seed.Schedule sc : sorted(d)) {
            if (sc.courseId.equals(c.id)) {
                lessons.add(obj("id", lessons.size() + 1, "date", sc.date().format(SLASH_DAY)));
            }
        }
        return obj("sessionId", c.code, "deductStatus", 0, "signList", List.of(), "subscription", false, "makeup", false,
                "cancelable", cancellable, "lessons", lessons, "totalCount", lessons.size(), "joinCount", lessons.size(),
                "periodText", "", "hasLeaveTicket", false, "leaveUsed", 0, "leaveTotal", 0, "purchaseDetail", "");
    }
}
