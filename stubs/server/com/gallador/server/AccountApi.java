// Part of the backend stand-in (test code only): the account calls (logins, verification codes,
// profile, password reset).
package com.gallador.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Account calls. Tables: user (id, first_name, last_name, photo_profile, mobile_phone, email, type,
 * facebook_token), verification (mobile_phone, code, device_id, created_time: the codes sent by
 * SMS, one pending per number), password_reset (user_id, email, token, created_time: the reset
 * mails sent); logins start a session in the core ({@link Backend#issueSession}), which CEK_LOGIN
 * (StartupApi) grants. Account answers carry {@code status} as text, "success" or "failed", as the
 * app reads it.
 * <ul>
 * <li>POST /api/user/loginfacebook, form user_token, device_id (LOGIN_FACEBOOK): {@code {status,
 * userid, persist_code}}. This stand-in can't ask Facebook whose token it is, so the token itself
 * names the Facebook account: a new token registers a new user (type facebook).</li>
 * <li>POST /api/user/mobilelogin, form mobile_phone (country code and number, digits), device_id
 * (M_LOGIN): makes a 6-digit code for the number (replacing an earlier one) and keeps it, as an SMS
 * would bring it; {@code {status, mobile_phone}}.</li>
 * <li>POST /api/user/mobilelogin/activate, form mobile_phone, code (M_LOGIN_ACTIVATE): a code that
 * matches the number's pending code is used up and logs in the user of that number, registering
 * it first when new (type host); {@code {status, userid, persist_code}}, else {@code {status:
 * "failed", message}}.</li>
 * <li>GET /api/user/profile?id (USER_PROFILE): top-level {@code {id, first_name, last_name,
 * photo_profile, mobile_phone, email}}; photo_profile is a server path, {@value #DEFAULT_PHOTO}
 * for a user without a photo.</li>
 * <li>GET /api/user/updateprofile?user_id&amp;first_name&amp;last_name (UPDATE_PROFILE): renames the
 * user (first name required); {@code {status, data:profile}}.</li>
 * <li>POST /api/user/deleteavatar, form user_id (USER_DELETE_AVATAR): drops the user's photo;
 * {@code {status}}.</li>
 * <li>POST /api/user/resetpassword, JSON or form email (the reset, LOGIN_MUDIK): for a registered
 * e-mail, keeps a reset mail with a fresh token in password_reset; {@code {status, message}}.</li>
 * </ul>
 */
public class AccountApi implements Backend.Area {

    static final String DEFAULT_PHOTO = "/upload/avatar/default.png";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(final Backend b) {
        b.route("POST", "/api/user/loginfacebook", r -> {
            String token = r.param("user_token", "");
            if (token.isEmpty()) return failed("user_token kosong");
            JsonObject user = b.find("user", "facebook_token", token);
            if (user == null) {
                user = newUser(b, "facebook");
                user.addProperty("facebook_token", token);
            }
            return loggedIn(b, user);
        });

        b.route("POST", "/api/user/mobilelogin", r -> {
            String phone = r.param("mobile_phone", "");
            if (!phone.matches("\\d{8,15}")) return failed("Nomor telepon tidak valid");
            List<JsonObject> codes = b.table("verification");
            dropCode(codes, phone);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.add(Backend.obj("mobile_phone", phone, "code", code, "device_id", r.param("device_id"),
                    "created_time", Backend.date(System.currentTimeMillis() / 1000)));
            return Backend.obj("status", "success", "mobile_phone", phone);
        });

        b.route("POST", "/api/user/mobilelogin/activate", r -> {
            String phone = r.param("mobile_phone", "");
            JsonObject pending = b.find("verification", "mobile_phone", phone);
            if (pending == null || !Backend.text(pending, "code").equals(r.param("code", "").trim())) {
                return failed("Kode verifikasi salah");
            }
            dropCode(b.table("verification"), phone);
            JsonObject user = b.find("user", "mobile_phone", phone);
            if (user == null) {
                user = newUser(b, "host");
                user.addProperty("mobile_phone", phone);
            }
            return loggedIn(b, user);
        });

        b.route("GET", "/api/user/profile", r -> {
            JsonObject user = b.find("user", "id", r.param("id", ""));
            return user == null ? Backend.fail("user not found") : profile(user);
        });

        b.route("GET", "/api/user/updateprofile", r -> {
            JsonObject user = b.find("user", "id", r.param("user_id", ""));
            String first = r.param("first_name", "").trim();
            if (user == null) return failed("user not found");
            if (first.isEmpty()) return failed("Nama depan harus diisi");
            user.addProperty("first_name", first);
            user.addProperty("last_name", r.param("last_name", "").trim());
            return Backend.obj("status", "success", "data", profile(user));
        });

        b.route("POST", "/api/user/deleteavatar", r -> {
            JsonObject user = b.find("user", "id", r.param("user_id", ""));
            if (user == null) return failed("user not found");
            user.addProperty("photo_profile", "");
            return Backend.obj("status", "success");
        });

        b.route("POST", "/api/user/resetpassword", r -> {
            String email = r.param("email", "").trim();
            JsonObject user = null;
            for (JsonObject row : b.table("user")) {
                if (email.equalsIgnoreCase(Backend.text(row, "email"))) user = row;
            }
            if (email.isEmpty() || user == null) return failed("Email tidak terdaftar");
            b.table("password_reset").add(Backend.obj("user_id", Backend.text(user, "id"), "email", email,
                    "token", UUID.randomUUID().toString().replace("-", ""),
                    "created_time", Backend.date(System.currentTimeMillis() / 1000)));
            return Backend.obj("status", "success", "message", "Tautan atur ulang kata sandi dikirim ke " + email);
        });
    }

    private static JsonObject newUser(Backend b, String type) {
        JsonObject user = Backend.obj("id", b.newId("user"), "first_name", "", "last_name", "",
                "photo_profile", "", "type", type);
        b.table("user").add(user);
        return user;
    }

    private static JsonObject loggedIn(Backend b, JsonObject user) {
        String id = Backend.text(user, "id");
        return Backend.obj("status", "success", "userid", id, "persist_code", b.issueSession(id));
    }

    private static JsonObject profile(JsonObject user) {
        String photo = Backend.text(user, "photo_profile");
        return Backend.obj("id", Backend.text(user, "id"), "first_name", Backend.text(user, "first_name"),
                "last_name", Backend.text(user, "last_name"),
                "photo_profile", photo == null || photo.isEmpty() ? DEFAULT_PHOTO : photo,
                "mobile_phone", Backend.text(user, "mobile_phone"), "email", Backend.text(user, "email"));
    }

    private static JsonObject failed(String message) {
        return Backend.obj("status", "failed", "userid", "", "message", message);
    }

    private static void dropCode(List<JsonObject> codes, String phone) {
        synchronized (codes) {
            for (Iterator<JsonObject> it = codes.iterator(); it.hasNext(); ) {
                if (phone.equals(Backend.text(it.next(), "mobile_phone"))) it.remove();
            }
        }
    }
}
