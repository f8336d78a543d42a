/*
 * The stub's in-memory state: what stubs/seed.json holds (days are offsets from today, times are
 * "HH:mm"), plus what the calls add (bookings, visits, free-seat notifications).
 */
package stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Seed {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Brand {
        String id, name, companyId, phone, email, address, intro, logo, web;
    }

    static class Store {
        String id, code, name, address, phone, intro, photo;
        List<String> hours, gates, rangerTokens;
        int capacity, headCount, cautionAt, fullAt;
        boolean noticeEnabled;
        String noticeTitle, noticeContent;
    }

    static class Teacher {
        String id, name, title, photo, intro;
        List<String> storeIds;
    }

    static class Course {
        String id, code, name, subtitle, type, categoryId, typeId, teacherId, storeId, room, memo, picture;
        int price, onlinePrice, points, minStart;
        // Set on a course sold in the web shop: its item there.
        String ecItemId;
    }

    /** start and end are "HH:mm" on the offset day, or "+M"/"-M": minutes from the stub's start. */
    static class Schedule {
        String id, courseId, start, end;
        int day, capacity, booked, entryBefore;
        String status;
        transient LocalDateTime startAt, endAt;

        LocalDate date() {
            return startAt.toLocalDate();
        }

        String hours() {
            DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
            return startAt.format(hm) + " - " + endAt.format(hm);
        }
    }

    static class Partner {
        String partnerId, name;
    }

    static class Member {
        String id, account, password, name, email, phone, birthday, gender, carrier, memberNo, photo, address;
        String primarySetting, secondarySetting;
        int joinedDay;
        boolean verified, reminded;
        List<Partner> partners;
    }

    static class Passcard {
        String id, memberId, kind, name, cardNo, note;
        int balance, total, validFrom, validTo, price;
    }

    static class Point {
        String id, memberId, name, unit;
        int amount;
    }

    static class WalletEntry {
        String id, memberId, title, type, time;
        int day, amount, balance;
    }

    /** A card's purchase; one with a status ("expire", "cancel") is an earlier lot with its own amount, remainder and last day. */
    static class Purchase {
        String id, memberId, passcardId, title, time, status;
        int day, amount, remain, validTo;
    }

    /** A brand message; one with memberId is that member's own, a system one is the system's notice. */
    static class Message {
        int id;
        String title, content, image, link, memberId;
        int day;
        boolean system;
    }

    static class Banner {
        String id, title, image, link;
    }

    static class Promotion {
        // targetId: the course or teacher a course or teacher promotion opens.
        String type, name, show, targetId;
    }

    static class Gift {
        String id, storeId, title, image, description;
        int validTo;
    }

    /** A monthly subscription; state is "active", "pending" (this period unpaid, its card failed) or "canceled". */
    static class Subscription {
        String id, memberId, name, category, card, cardId, state;
        int price, nextDay;
    }

    static class Booking {
        String id, orderNumber, memberId, scheduleId, payType, paidFrom, status, createdAt;
        int count, paid;
        LocalDateTime checkedInAt;
    }

    static class Visit {
        String id, memberId, passcardId, bookingId, storeId, kind;
        LocalDateTime entryAt, exitAt;
        int used;
    }

    Brand brand;
    List<Store> stores;
    List<Teacher> teachers;
    List<Course> courses;
    List<Schedule> schedules;
    List<Member> members;
    List<Passcard> passcards;
    List<Point> points;
    List<WalletEntry> wallet;
    List<Purchase> purchases;
    List<Message> messages;
    List<Banner> banners;
    int bannerInterval;
    List<Promotion> promotions;
    List<Gift> gifts;
    List<Subscription> subscriptions;
    JsonObject baseSettings;
    JsonObject theme;

    transient List<Booking> bookings;
    transient List<Visit> visits;
    transient Map<String, Set<String>> seatAlerts;
    transient Set<String> giftsRead, pnIds;
    /** Passive entry QR tokens issued: token to "memberId/passcardId". */
    transient Map<String, String> passiveTokens;
    transient int serial;

    void init() {
        bookings = new ArrayList<>();
        visits = new ArrayList<>();
        seatAlerts = new HashMap<>();
        giftsRead = new HashSet<>();
        pnIds = new HashSet<>();
        passiveTokens = new HashMap<>();
        serial = 1000;
        LocalDateTime started = LocalDateTime.now().withSecond(0).withNano(0);
        for (Schedule sc : schedules) {
            sc.startAt = sc.start.matches("[+-].*") ? started.plusMinutes(Integer.parseInt(sc.start)) : at(sc.day, sc.start);
            sc.endAt = sc.end.matches("[+-].*") ? started.plusMinutes(Integer.parseInt(sc.end)) : at(sc.day, sc.end);
        }
    }

    String nextId(String prefix) {
        return prefix + (++serial);
    }

    static LocalDate day(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static LocalDateTime at(int dayOffset, String time) {
        return day(dayOffset).atTime(LocalTime.parse(time));
    }

    static <T> T find(List<T> list, java.util.function.Predicate<T> test, String what) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        throw new StudioStub.Fail(404, -404, what + " not found");
    }

    Member member(String id) {
        return find(members, m -> m.id.equals(id) || m.account.equals(id), "member " + id);
    }

    Store store(String id) {
        return find(stores, s -> s.id.equals(id) || s.code.equals(id), "store " + id);
    }

    Course course(String id) {
        return find(courses, c -> c.id.equals(id) || c.code.equals(id), "course " + id);
    }

    Teacher teacher(String id) {
        return find(teachers, t -> t.id.equals(id), "teacher " + id);
    }

    Schedule schedule(String id) {
        return find(schedules, s -> s.id.equals(id), "schedule " + id);
    }

    Passcard passcard(String id) {
        return find(passcards, p -> p.id.equals(id) || p.cardNo.equals(id), "passcard " + id);
    }

    Booking booking(String id) {
        return find(bookings, b -> b.id.equals(id) || b.orderNumber.equals(id), "booking " + id);
    }
}
