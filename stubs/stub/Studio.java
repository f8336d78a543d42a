/*
 * The brand and its stores: settings, theme, head counts, notices, banners, promotions, gifts,
 * store information, instructors and courses to introduce, messages and the push relay. The push
 * service is not rebuilt: the relay (api/push) records what it is asked to push in
 * StudioStub.pushes, where a test reads it.
 */
package stub;

import static stub.StudioStub.obj;


import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Studio {
    static final int PAGE = 10;
    static final String[] WEEKDAYS = {"週一", "週二", "週三", "週四", "週五", "週六", "週日"};

    static void routes(StudioStub s) {
        Seed d = s.data;
        s.on("GET", "api/company/{companyId}/setting", r -> d.baseSettings);
        s.on("GET", "api/company/{companyId}/theme", r -> d.theme);
        s.on("GET", "api/company/{companyId}/population", r -> {
            List<Object> list = new ArrayList<>();
            for (Seed.Store st : d.stores) {
                list.add(obj("storeId", st.id, "storeName", st.name, "countNow", st.headCount, "countTotal", st.capacity,
                        "cautionThreshold", st.cautionAt, "fullThreshold", st.fullAt));
            }
            return list;
        });
        s.on("GET", "api/store/{storeId}/notice", r -> {
            Seed.Store st = d.store(r.s("storeId"));
            return obj("admissionNoticeEnabled", st.noticeEnabled, "title", st.noticeTitle, "content", st.noticeContent);
        });
        s.on("GET", "api/banner", r -> {
            List<Object> slides = new ArrayList<>();
            for (Seed.Banner b : d.banners) {
                slides.add(obj("photo", obj("imageUrl", b.image, "title", b.title), "linkURL", b.link));
            }
            return obj("slideshow", slides, "interval", d.bannerInterval);
        });
        s.on("GET", "api/store/{storeId}/promote", r -> promotions(d, d.store(r.s("storeId"))));
        s.on("GET", "api/store/{storeId}/ranger-tokens", r -> d.store(r.s("storeId")).rangerTokens);
        s.on("POST", "api/push", r -> {
            // The relay forwards to a staff device: it answers as a push service would, by whether
            // the token belongs to a device it knows (the app drops the token's first character).
            String to = r.need("to");
            boolean known = false;
            for (Seed.Store st : d.stores) {
                for (String token : st.rangerTokens) {
                    known |= token.equals(to) || token.substring(1).equals(to);
                }
            }
            s.pushes.add(r.body);
            return obj("success", known ? 1 : 0, "failure", known ? 0 : 1);
        });
        s.on("GET", "api/store/{storeId}/gift", r -> {
            List<Object> gifts = new ArrayList<>();
            for (Seed.Gift g : d.gifts) {
                if (g.storeId.equals(d.store(r.s("storeId")).id) && g.validTo >= 0 && !d.giftsRead.contains(g.id)) {
                    gifts.add(obj("id", g.id, "name", g.title, "imageUrl", g.image, "description", g.description,
                            "validTo", Seed.day(g.validTo).format(Seed.DAY)));
                }
            }
            return obj("hasGifts", !gifts.isEmpty(), "gifts", gifts);
        });
        s.on("POST", "api/store/{storeId}/gift/read", r -> {
            for (Seed.Gift g : d.gifts) {
                if (g.storeId.equals(d.store(r.s("storeId")).id)) {
                    d.giftsRead.add(g.id);
                }
            }
            return null;
        });
        s.on("GET", "api/company/{companyId}/stores", r -> {
            List<Object> list = new ArrayList<>();
            for (Seed.Store st : d.stores) {
                list.add(storeInfo(d, st));
            }
            return list;
        });
        s.on("GET", "api/company/{companyId}/store", r -> storeInfo(d, d.stores.get(0)));
        s.on("GET", "api/company/{companyId}/stores/{storeId}", r -> storeInfo(d, d.store(r.s("storeId"))));
        s.on("GET", "api/brand/{brandId}/messages", r -> {
            // Newest first, PAGE at a time; lastId asks for the page after that message.
            List<Seed.Message> sorted = new ArrayList<>(d.messages);
            sorted.removeIf(m -> m.memberId != null || m.system);
            sorted.sort((a, b) -> b.id - a.id);
            int from = 0;
            String lastId = r.s("lastId");
            while (lastId != null && from < sorted.size() && sorted.get(from++).id != Integer.parseInt(lastId)) {
            }
            return messages(sorted.subList(from, Math.min(from + PAGE, sorted.size())));
        });
        s.on("GET", "api/member/{memberId}/messages", r -> {
            String memberId = s.memberOf(r.s("Authorization")).id;
            List<Seed.Message> own = new ArrayList<>(d.messages);
            own.removeIf(m -> !memberId.equals(m.memberId));
            return messages(own);
        });
        s.on("GET", "api/brand/{brandId}/teachers", r -> {
            List<Object> list = new ArrayList<>();
            for (Seed.Teacher t : d.teachers) {
                list.add(teacher(t));
            }
            return list;
        });
        s.on("GET", "api/teachers/{teacherId}", r -> teacher(d.teacher(r.s("teacherId"))));
        s.on("GET", "api/brand/{brandId}/courses", r -> {
            List<Object> list = new ArrayList<>();
            for (Seed.Course c : d.courses) {
                list.add(course(d, c));
            }
            return list;
        });
        s.on("GET", "api/courses/{courseId}", r -> {
            // The course with its schedules from today to a week ahead, earliest first.
            Seed.Course c = d.course(r.s("courseId"));
            List<Seed.Schedule> week = new ArrayList<>(d.schedules);
            week.removeIf(sc -> !sc.courseId.equals(c.id) || sc.date().isBefore(LocalDate.now())
                    || sc.date().isAfter(LocalDate.now().plusDays(6)));
            week.sort((a, b) -> a.startAt.compareTo(b.startAt));
            List<Object> schedules = new ArrayList<>();
            for (Seed.Schedule sc : week) {
                schedules.add(obj("courseId", c.id, "scheduleId", sc.id, "time", sc.date().format(Seed.DAY) + " " + sc.hours()));
            }
            Map<String, Object> reply = course(d, c);
            reply.put("schedules", schedules);
            return reply;
        });
        s.on("GET", "api/brand/{brandId}/messages/system", r -> {
            List<Seed.Message> notices = new ArrayList<>(d.messages);
            notices.removeIf(m -> !m.system);
            return messages(notices);
        });
    }

    static Map<String, Object> teacher(Seed.Teacher t) {
        return obj("id", t.id, "name", t.name, "title", t.title, "photo", t.photo, "intro", t.intro);
    }

    static Map<String, Object> course(Seed d, Seed.Course c) {
        return obj("courseId", c.id, "name", c.name, "subtitle", c.subtitle, "teacherName", d.teacher(c.teacherId).name,
                "storeName", d.store(c.storeId).name, "picture", c.picture, "memo", c.memo);
    }

    static List<Object> messages(List<Seed.Message> list) {
        List<Object> page = new ArrayList<>();
        for (Seed.Message m : list) {
            page.add(obj("id", m.id, "title", m.title, "content", m.content, "image", m.image, "link", m.link,
                    "date", Seed.day(m.day).format(Seed.DAY)));
        }
        return page;
    }

    static List<Object> promotions(Seed d, Seed.Store st) {
        List<Object> list = new ArrayList<>();
        for (Seed.Promotion p : d.promotions) {
            int count = 0;
            if (p.type.equals("course")) {
                for (Seed.Course c : d.courses) {
                    count += c.storeId.equals(st.id) && c.id.equals(p.targetId) ? 1 : 0;
                }
            } else if (p.type.equals("teacher")) {
                for (Seed.Teacher t : d.teachers) {
                    count += t.storeIds.contains(st.id) && t.id.equals(p.targetId) ? 1 : 0;
                }
            }
            list.add(obj("type", p.type, "targetId", p.targetId != null ? p.targetId : st.id, "title", p.name, "description", "", "imageUrl", "",
                    "count", String.valueOf(count), "show", p.show));
        }
        return list;
    }

    static Map<String, Object> storeInfo(Seed d, Seed.Store st) {
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        List<Object> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(obj("dayOfWeek", WEEKDAYS[i], "openTimeDesc", st.hours.get(i), "color", i == today ? "#E4572E" : ""));
        }
        return obj("storeId", st.id, "storeName", st.name, "images", List.of(obj("url", st.photo)),
                "facebookUrl", "", "youtubeUrl", "", "instagramUrl", "", "lineUrl", "", "websiteUrl", d.brand.web,
                "phone", obj("text", st.phone), "nameView", obj("text", st.name), "address", obj("text", st.address),
                "openTime", obj("text", WEEKDAYS[today] + " " + st.hours.get(today)), "openTimeDetail", week,
                "memo", st.intro, "courseAccessEnabled", d.baseSettings.get("hasCourseAccessModule").getAsBoolean());
    }

    /** UserInfoPnId: the device's push id, kept per device. */
    static Object pnId(StudioStub s, StudioStub.Req r) {
        s.data.pnIds.add(r.need("pnId"));
        return obj("success", true);
    }
}
