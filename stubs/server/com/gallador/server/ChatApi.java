// Part of the backend stand-in (test code only): the devices' GCM registrations and the group chat
// messages sent to a group's topic.
package com.gallador.server;

import com.google.gson.JsonObject;

/**
 * GCM and chat. Tables: gcm_device (dev_id, gcm_id, user_id: the device's token and the user
 * logged in on it, if any), chat_message (to, message, time: each message sent to a topic).
 * There is no push channel to a device here: a message for a topic is kept, and the test delivers
 * it as the push GCM would bring ({@code from} = the topic, {@code message} = the message JSON) by
 * starting the app's GcmListenerService.
 * <ul>
 * <li>POST /api/user/registergcm?dev_id&amp;gcm_id[&amp;user_id] (REGISTER_TO_BACKEND; the same
 * query is also the form's AddParams): keeps the device's token, and binds the user when sent (a
 * known user); {@code {success}}.</li>
 * <li>POST /api/user/postdevicegcm, JSON {dev_id, gcm_id[, user_id]} (GCMRegistrationServices): the
 * same registration; {@code {success}}.</li>
 * <li>POST /api/user/logoutgcm, form user_id (SEND_GCM): the user's devices are no longer bound
 * to the user (their tokens stay); {@code {success}}, false for an unknown user.</li>
 * <li>POST /api/chat/send, JSON {to:"/topics/...", message} (SendMessageIntentService): keeps the
 * message for the topic; {@code {status}}.</li>
 * </ul>
 */
public class ChatApi implements Backend.Area {

    @Override
    public void register(final Backend b) {
        Backend.Handler registration = r -> {
            String device = r.param("dev_id", "");
            String token = r.param("gcm_id", "");
            String user = r.param("user_id");
            if (device.isEmpty() || token.isEmpty()) return Backend.obj("success", false, "error", "needs dev_id and gcm_id");
            if (user != null && b.find("user", "id", user) == null) return Backend.obj("success", false, "error", "user not found: " + user);
            JsonObject row = b.find("gcm_device", "dev_id", device);
            if (row == null) {
                row = Backend.obj("dev_id", device);
                b.table("gcm_device").add(row);
            }
            row.addProperty("gcm_id", token);
            if (user != null) row.addProperty("user_id", user);
            return Backend.obj("success", true);
        };
        b.route("POST", "/api/user/registergcm", registration);
        b.route("POST", "/api/user/postdevicegcm", registration);

        b.route("POST", "/api/user/logoutgcm", r -> {
            String user = r.param("user_id", "");
            if (b.find("user", "id", user) == null) return Backend.obj("success", false, "error", "user not found: " + user);
            for (JsonObject row : b.table("gcm_device")) {
                if (user.equals(Backend.text(row, "user_id"))) row.remove("user_id");
            }
            return Backend.obj("success", true);
        });

        b.route("POST", "/api/chat/send", r -> {
            String to = r.param("to", "");
            String message = r.param("message");
            if (!to.startsWith("/topics/") || message == null) return Backend.fail("needs a topic and a message");
            b.table("chat_message").add(Backend.obj("to", to, "message", message,
                    "time", Backend.date(System.currentTimeMillis() / 1000)));
            return Backend.obj("status", true);
        });
    }
}
