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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Members {
    // Error codes of this stub (the app shows any code with its message).
    static final int NO_ACCOUNT = -10002, ACCOUNT_TAKEN = -10040, WRONG_CODE = -60000014;
    static final int WRONG_LOGIN = -10010, WRONG_HASH = -10011;
    // Member fields that setMemberInfo may change.
    static final String[] EDITABLE = {"name", "email", "phone", "birthday", "gender", "carrier", "address", "photo",
            "primarySetting", "secondarySetting"};

    static void routes(StudioStub s) {
        Seed d = s.data;
        Set<String> confirmedNew = new HashSet<>();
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
            } else {
                confirmedNew.add(account);
            }
            return obj("account", account, "confirmed", true);
        };
        s.on("POST", "api/verify-code/confirm", confirm);
        s.on("POST", "api/member/verify-code/confirm", confirm);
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
        s.on("GET", "api/member/{memberId}", r -> memberInfo(either(s, r, "memberId")));
        s.on("PUT", "api/member", r -> {
            Seed.Member m = s.memberOf(r.s("Authorization"));
            for (String field : EDITABLE) {
                JsonElement v = r.body.get(field);
                if (v != null && !v.isJsonNull()) {
                    try {
                        Seed.Member.class.getDeclaredField(field).set(m, v.getAsString());
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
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
                Seed.Schedule sc = d.schedule(b.scheduleId);
                Seed.Course c = d.course(sc.courseId);
                records.add(obj("id", b.id, "date", sc.date().format(Courses.SLASH_DAY), "studentName", m.name,
                        "location", d.store(c.storeId).name + " " + c.room, "status", b.status, "courseName", c.name,
                        "time", sc.hours()));
            }
            return obj("memberNo", m.memberNo, "email", m.email, "activeDays", -m.joinedDay, "records", records);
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

    /** The token's member, whether the token came in the Authorization header or in the other slot. */
    static Seed.Member either(StudioStub s, Req r, String otherSlot) {
        try {
            return s.memberOf(r.s("Authorization"));
        } catch (Fail f) {
            return s.memberOf(r.s(otherSlot));
        }
    }

    static Object sendCode(StudioStub s, String account) {
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(plain(account), code);
        return obj("account", plain(account), "sent", true);
    }

    static Map<String, Object> memberInfo(Seed.Member m) {
        return obj("memberId", m.id, "account", m.account, "memberNo", m.memberNo, "name", m.name, "email", m.email,
                "phone", m.phone, "birthday", m.birthday, "gender", m.gender, "carrier", m.carrier, "address", m.address,
                "photo", m.photo, "primarySetting", m.primarySetting, "secondarySetting", m.secondarySetting);
    }
}
