/*
 * Builds chat objects for invites, taking their params from a fresh DummyMessage on each call.
 * setInvite returns a ChatMessage built from those params. getInvite reads "from", "device_id" and
 * "token" from the given JSON, then passes device_id and token, with false and the params, to
 * Invite.getInstance.
 */
package com.gallador.mobile.chat.util;

import com.gallador.mobile.chat.message.ChatMessage;
import com.gallador.mobile.chat.model.DummyMessage;
import com.gallador.mobile.chat.model.Invite;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    public static ChatMessage setInvite(String device_id, String token) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("from", token);
        jsonObject.put("device_id", device_id);
        jsonObject.put("token", token);
        // Both "from" and "token" hold the same token value.
        jsonObject.put("to", "/topics/invite");

        DummyMessage dm = new DummyMessage();

        // A new DummyMessage is made here, so no state carries between calls.
        ChatMessage invite = ChatMessage.getInstance(dm.getDummyMessage().getParams());
        return invite;
    }

    public static Invite getInvite(JSONObject jsonObject) throws JSONException {

        // getString throws JSONException if "from", "device_id" or "token" is missing.
        String from = jsonObject.getString("from");
        String dataString = jsonObject.toString();
        String device_id = jsonObject.getString("device_id");
        String token = jsonObject.getString("token");

        DummyMessage dm = new DummyMessage();

        // The first argument is always false here.
        Invite invite = Invite.getInstance(false, dm.getDummyMessage().getParams(), device_id, token);
        return invite;
    }
}
