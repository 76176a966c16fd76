package com.gallador.testing;

import android.content.Intent;
import android.os.Bundle;

import com.gallador.mobile.chat.account.Account;
import com.gallador.mobile.chat.account.UserAccount;
import com.gallador.mobile.chat.message.Message;
import com.gallador.mobile.chat.message.MessageConverter;
import com.gallador.mobile.chat.service.MessageListenerService;
import com.gallador.server.Backend;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Test support for GCM pushes. The backend replacement has no push channel to the device: a push
 * arrives as GCM would hand it over, by starting the app's GcmListenerService (MessageListenerService)
 * with the push's data as extras and "from" as the sender (the Play services stand-in's way).
 */
public final class Pushes {

    private Pushes() {
    }

    /** Hands one push to the device; its work runs on the listener's worker thread. */
    public static void push(String from, Bundle data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListenerService.class);
        intent.putExtras(data);
        intent.putExtra("from", from);
        Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1);
    }

    /** A push of the backend's GCM codes: "code" and the code's keys, as key, value pairs. */
    public static void code(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        push("YOUR_GCM_SENDER_ID", data);
    }

    /** Delivers to the device each chat message the backend has taken for a topic and not yet delivered. */
    public static int deliverChat(Backend server) {
        int n = 0;
        for (JsonObject sent : server.table("chat_message")) {
            if (sent.has("delivered")) continue;
            sent.addProperty("delivered", true);
            Bundle data = new Bundle();
            data.putString("message", Backend.text(sent, "message"));
            push(Backend.text(sent, "to"), data);
            n++;
        }
        return n;
    }

    /** The JSON of a chat message as another member's device sends it (its chat screen's fields). */
    public static String chat(String deviceId, String name, String groupId, String text, long timeSeconds) throws Exception {
        HashMap<Account.Field, Object> account = new HashMap<Account.Field, Object>();
        account.put(Account.Field.Id, deviceId);
        account.put(Account.Field.Name, name);
        account.put(Account.Field.Username, name);
        account.put(Account.Field.First_Name, "");
        account.put(Account.Field.Last_Name, "");
        account.put(Account.Field.Gcm_Id, "");
        account.put(Account.Field.Profile_Picture, "");
        HashMap<Message.Field, Object> message = new HashMap<Message.Field, Object>();
        message.put(Message.Field.Id, deviceId + java.util.UUID.randomUUID());
        message.put(Message.Field.Account, new UserAccount(account));
        message.put(Message.Field.Message, text);
        message.put(Message.Field.Media, text);
        message.put(Message.Field.Time, String.valueOf(timeSeconds));
        message.put(Message.Field.State, Message.State.Mengirim);
        message.put(Message.Field.IdRombongan, groupId);
        message.put(Message.Field.ShareInfo, "");
        return MessageConverter.convertToJson(message).toString();
    }

    /** A chat push to the group's topic. */
    public static void chatPush(String groupId, String messageJson) {
        Bundle data = new Bundle();
        data.putString("message", messageJson);
        push("/topics/rombonganPETAMUDIK" + groupId, data);
    }
}
