/*
 * Sends pushes carrying numeric codes through the app's GCM handling and checks what each code
 * does. For each code the tests check the notification row stored in the local database, and the
 * system notification posted under the NotificationControl constant for that code, including its
 * title, text and target screen. They also check side effects on cached groups, members,
 * positions, places, legends, route charts, cities, points and the login session. Every test
 * starts logged in as user 1, with the chat session holding the device id and an instance-ID
 * token. Pushes are injected as key/value pairs through Pushes.code. Waits use Backends.idleUntil
 * with a condition and a time limit, and its boolean result is asserted where it matters.
 */
package com.gallador.mobile.pandumudikpreview.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import com.gallador.db.DatabaseHelper;
import com.gallador.db.contract.BaganContract;
import com.gallador.db.contract.CityContract;
import com.gallador.db.contract.MapLegendContract;
import com.gallador.db.contract.NotificationContract;
import com.gallador.db.contract.RombonganContract;
import com.gallador.db.contract.RombonganMemberContract;
import com.gallador.db.contract.TempatContract;
import com.gallador.db.contract.TrackingContract;
import com.gallador.db.model.MapLagenda;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;
import com.gallador.db.model.Tempat;
import com.gallador.db.util.RegisterTable;
import com.gallador.login.session.Session;
import com.gallador.mobile.chat.util.SessionChat;
import com.gallador.mobile.pandumudikpreview.MainActivity;
import com.gallador.mobile.pandumudikpreview.MainRombonganActivity;
import com.gallador.mobile.pandumudikpreview.NotificationActivity;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.RombonganNotificationList;
import com.gallador.server.Backend;
import com.gallador.testing.Backends;
import com.gallador.testing.Pushes;
import com.gallador.testing.Screens;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The backend's GCM codes arriving as pushes: MessageListenerService hands each on to
 * GcmIntentService, whose NotificationControl stores a notification row, posts the notification
 * (its id is the code) and does the code's work.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * JUnit rule through which each test reaches the test backend via server().
     */
    @Rule public final Backends backends = new Backends();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Instance-ID token saved by logIn; cacheGroup and the topic checks look up subscriptions
     * under this token.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        // Logs in as user 1 and gives the chat session the ANDROID_ID and a token for the project
        // number, so later topic subscriptions belong to this token.
        Backend server = backends.server();
        Session.newInstance(app, Session.createIntent("1", server.issueSession("1")));
        SessionChat.setIdMobile(app, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        token = InstanceID.getInstance(app).getToken(app.getString(R.string.project_number), "GCM", null);
        SessionChat.setTokenMobile(app, token);
    }

    /**
     * Opens the database through the same helper and contract registry the app uses, so reads see
     * the rows the services wrote.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(app, RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * The stored rombongan notification rows. The tests expect later pushes first: for example,
     * code 3 at time 200 comes before code 2 at time 100.
     */
    private List<com.gallador.db.model.Notification> stored() {
        return new NotificationContract().getRombonganNotification(db());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification of this id, once it is there (null if it never comes). */
    private Notification posted(int id) {
        // The wait's result is ignored. If the notification never appears, the lookup below
        // returns null and the caller fails on it.
        Backends.idleUntil(() -> shadowOf(notifications()).getNotification(id) != null, 10000);
        return shadowOf(notifications()).getNotification(id);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into the text "null" instead of throwing, so the
        // assertEquals reports the mismatch.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String opens(Notification n) {
        // Reads the class name of the activity that the notification's content PendingIntent would
        // start, from Robolectric's saved intent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void anInvitationIsStoredNotifiedAndListedForAnAnswer() {
        // Code 1 is an invitation to group 1. Its row keeps the group id as content and the push
        // timestamp as time, and it starts unread.
        Pushes.code("code", "1", "group_id", "1", "timestamp", "1717570000",
                "subject", "Ajakan rombongan", "message", "Budi mengajak anda ke Mudik Keluarga Santoso");

        Notification n = posted(NotificationControl.REQUEST_ROMBONGAN);
        assertEquals("Ajakan rombongan", title(n));
        assertEquals("Budi mengajak anda ke Mudik Keluarga Santoso", text(n));
        assertEquals(RombonganNotificationList.class.getName(), opens(n));
        com.gallador.db.model.Notification row = stored().get(0);
        assertEquals("rombongan_request", row.getNotifType());
        assertEquals("1", row.getNotifContent());
        assertEquals("1717570000", row.getNotifTime());
        assertFalse(row.isRead());
        // open screens are told to refresh their lists
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> GcmIntentService.NEW_NOTIF.equals(i.getAction())));

        // Opening the list with the notification's own intent shows the stored row, whose first
        // list child holds the subject, message and timestamp.
        RombonganNotificationList list = Robolectric.buildActivity(RombonganNotificationList.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals(Arrays.asList("Ajakan rombongan", "Budi mengajak anda ke Mudik Keluarga Santoso", "1717570000"),
                Screens.texts(((ListView) list.findViewById(R.id.list_rombongan)).getChildAt(0)));
    }

    @Test
    public void anAcceptedAndARejectedInvitationAreStoredAndShownSideBySide() {
        // Codes 2 and 3 are the accepted and rejected answers for the same group, each posted
        // under its own id so both notifications stay visible.
        Pushes.code("code", "2", "group_id", "1", "timestamp", "100", "subject", "Ajakan diterima", "message", "Siti bergabung");
        Pushes.code("code", "3", "group_id", "1", "timestamp", "200", "subject", "Ajakan ditolak", "message", "Dewi menolak");

        assertEquals("Siti bergabung", text(posted(NotificationControl.ACCEPT_ROMBONGAN)));
        assertEquals("Dewi menolak", text(posted(NotificationControl.DECLINE_ROMBONGAN)));
        List<com.gallador.db.model.Notification> rows = stored();
        // The rejection (time 200) comes before the acceptance (time 100).
        assertEquals("rombongan_reject", rows.get(0).getNotifType());
        assertEquals("rombongan_accept", rows.get(1).getNotifType());
        assertEquals("1", rows.get(1).getNotifContent());
    }

    @Test
    public void aLocationRequestSendsThePositionOnce() {
        // A simulated GPS fix at latitude -6.9 and longitude 109.1 is set before the push, so the
        // service has a position to send.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.9);
        fix.setLongitude(109.1);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // This list is the backend's table as it changes. Its size before the push is the index at
        // which the first new tracking row appears.
        List<JsonObject> tracked = backends.server().table("rombongan_tracking");
        int before = tracked.size();

        // Code 7 carries no subject or message. A position row is expected on the backend and no
        // notification row locally.
        Pushes.code("code", "7", "group_id", "1");

        assertTrue(Backends.idleUntil(() -> {
            Screens.runStartedServices();
            return tracked.size() > before;
        }, 20000));
        assertEquals("1", Backend.text(tracked.get(before), "user_id"));
        // Latitude is compared as a number with tolerance 1e-9, because the backend returns it as
        // text.
        assertEquals(-6.9, Double.parseDouble(Backend.text(tracked.get(before), "latitude")), 1e-9);
        assertTrue(stored().isEmpty());
    }

    /** The group list caches group 1 with its members and subscribes its topic. */
    private String cacheGroup() {
        // Building the group list screen makes it load group 1. The wait needs both the topic
        // subscription under this token and four cached members.
        MainRombonganActivity groups = Robolectric.buildActivity(MainRombonganActivity.class).setup().get();
        String topic = "/topics/rombonganPETAMUDIK1";
        assertTrue(Backends.idleUntil(() -> GcmPubSub.getInstance(app).getTopics(token).contains(topic)
                && members().size() == 4, 10000));
        // The screen is finished once the cache is filled, so the test's pushes act on the cached
        // rows and subscription alone.
        groups.finish();
        return topic;
    }

    /**
     * Names of the cached members of group 1, as read through the member contract.
     */
    private List<String> members() {
        return new RombonganMemberContract().getListRombonganMember(db(), "1").stream()
                .map(RombonganMember::getName).collect(Collectors.toList());
    }

    @Test
    public void kickedOutOfACachedGroupLeavesItsTopicAndNotifies() {
        // Code 9 for a cached group: a notification, a rombongan_kicked row, and then the topic
        // drops out of this token's subscriptions.
        String topic = cacheGroup();

        Pushes.code("code", "9", "group_id", "1", "timestamp", "300", "subject", "Dikeluarkan", "message", "Anda dikeluarkan dari rombongan");

        assertEquals("Anda dikeluarkan dari rombongan", text(posted(NotificationControl.DELETED_FROM_ROMBONGAN)));
        assertEquals("rombongan_kicked", stored().get(0).getNotifType());
        assertTrue(Backends.idleUntil(() -> !GcmPubSub.getInstance(app).getTopics(token).contains(topic), 5000));
    }

    @Test
    public void memberPositionAndGroupDeletionPushesChangeTheCachedGroup() {
        String topic = cacheGroup();

        // Code 4 adds user 5 to the cached group. The later check finds the name as first and last
        // name joined by a space.
        Pushes.code("code", "4", "group_id", "1", "user_id", "5", "first_name", "Rudi", "last_name", "Hartono",
                "photo_profile", "/upload/user/user5.png", "status", "1", "timestamp", "100", "subject", "Anggota baru", "message", "Rudi bergabung");
        // Two code 8 pushes for user 2. The tracking table is expected to keep a single row for
        // that member, holding the last latitude, -6.9.
        for (String lat : new String[] {"-6.5", "-6.9"}) {
            Pushes.code("code", "8", "group_id", "1", "user_id", "2", "first_name", "Siti", "last_name", "Rahayu", "latitude", lat,
                    "longitude", "109.1", "location_provider", "2", "timestamp", "200", "subject", "Lokasi", "message", "Lokasi Siti");
        }
        // Three rows are expected: one for the new member and one for each location push.
        assertTrue(Backends.idleUntil(() -> stored().size() == 3, 10000));
        assertEquals("Rudi bergabung", text(posted(NotificationControl.NEW_MEMBER)));
        assertEquals("Lokasi Siti", text(posted(NotificationControl.RESPONSE_LOCATION)));
        assertTrue(members().contains("Rudi Hartono"));
        List<RombonganTracking> positions = new TrackingContract().getListRombonganTracking(db(), "1");
        assertEquals(1, positions.size());
        assertEquals("Siti Rahayu", positions.get(0).getName());
        assertEquals("-6.9", positions.get(0).getLat());

        // Code 5 removes user 5 again, leaving the four cached members from before.
        Pushes.code("code", "5", "group_id", "1", "user_id", "5", "timestamp", "300", "subject", "Anggota keluar", "message", "Rudi keluar");
        assertEquals("Rudi keluar", text(posted(NotificationControl.EXIT_ROMBONGAN)));
        assertEquals(4, members().size());
        assertFalse(members().contains("Rudi Hartono"));

        // Code 6 deletes the group: its group row, its members and its topic subscription all go.
        Pushes.code("code", "6", "group_id", "1", "timestamp", "400", "subject", "Rombongan dihapus", "message", "Rombongan dibubarkan");
        assertEquals("Rombongan dibubarkan", text(posted(NotificationControl.DELETE_ROMBONGAN)));
        assertEquals(0, (int) new RombonganContract().checkRowRombongan(db(), "1"));
        assertTrue(members().isEmpty());
        assertTrue(Backends.idleUntil(() -> !GcmPubSub.getInstance(app).getTopics(token).contains(topic), 5000));
        // Newest first: delete, exit, the two location rows, then the new-member row.
        assertEquals(Arrays.asList("rombongan_delete", "rombongan_exit", "rombongan_location", "rombongan_location", "rombongan_newmember"),
                stored().stream().map(com.gallador.db.model.Notification::getNotifType).collect(Collectors.toList()));
    }

    @Test
    public void pointsOpenTheirListAndAVoucherIsShown() {
        // Total points before the push. Code 0 adds its point value, so for example 10 becomes 25
        // after the 15-point push.
        int before = Session.getInstance(app).getTotalPoin();
        // Codes 0 (points) and 12 (voucher) carry no group id.
        Pushes.code("code", "0", "timestamp", "700", "subject", "Poin bertambah", "message", "Anda mendapat 15 poin", "point", "15");
        Pushes.code("code", "12", "timestamp", "800", "sender", "system", "subject", "E-voucher", "message", "Voucher anda siap");

        assertEquals("Voucher anda siap", text(posted(NotificationControl.EVOUCHER)));
        // The points notification opens the general NotificationActivity, not the group
        // notification list.
        Intent open = shadowOf(posted(NotificationControl.UPDATE_POIN).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals(Arrays.asList("Poin bertambah", "Anda mendapat 15 poin", "700"),
                Screens.texts(((ListView) list.findViewById(R.id.list_rombongan)).getChildAt(0)));
        assertEquals(before + 15, (int) Session.getInstance(app).getTotalPoin());
        // A points row is stored under type "point" and keeps the amount as its content.
        assertEquals("15", new NotificationContract().getNotificationByType(db(), "point").get(0).getNotifContent());
    }

    @Test
    public void placeAndLegendUpdatesCarryThePushsValues() {
        // Code 98 is a content update chosen by its "type" and "mode" fields. A place insert
        // stores the id, icon and place type from the push.
        Pushes.code("code", "98", "type", "tempat", "mode", "insert", "id", "880", "name", "Posko Uji Blora",
                "icon", "upload/tempat/posko_mudik.png", "tempat_type", "2");
        // A "kejadian" push fills the map legend. category_detail is expected back as the
        // institution name.
        Pushes.code("code", "98", "type", "kejadian", "mode", "insert", "kejadian_id", "9", "category_name", "Banjir",
                "icon", "upload/legend/banjir.png", "institution_id", "4", "category_detail", "BPBD");
        TempatContract places = new TempatContract();
        assertTrue(Backends.idleUntil(() -> places.checkTempat(db(), "880") && legends().size() == 1, 10000));
        Tempat place = places.getTempatByName(db(), "Posko Uji Blora");
        assertEquals(Arrays.asList("880", "upload/tempat/posko_mudik.png", "2"),
                Arrays.asList(place.getTempatId(), place.getTempatIcon(), String.valueOf(place.getTempatType())));
        MapLagenda legend = legends().get(0);
        assertEquals(Arrays.asList("9", "Banjir", "upload/legend/banjir.png", "4", "BPBD"), Arrays.asList(legend.getLagendaId(),
                legend.getLagendaName(), legend.getLagendaIcon(), legend.getInstitutionId(), legend.getInstitutionName()));

        // An update with the same id renames the place, which is then found by the new name and
        // still has id 880.
        Pushes.code("code", "98", "type", "tempat", "mode", "update", "id", "880", "name", "Posko Blora",
                "icon", "upload/tempat/posko_mudik.png", "tempat_type", "2");
        Pushes.code("code", "98", "type", "kejadian", "mode", "update", "kejadian_id", "9", "category_name", "Banjir Rob",
                "icon", "upload/legend/banjir.png", "institution_id", "4", "category_detail", "BPBD");
        assertTrue(Backends.idleUntil(() -> "880".equals(places.getTempatByName(db(), "Posko Blora").getTempatId())
                && "Banjir Rob".equals(legends().get(0).getLagendaName()), 10000));
        // A legend delete needs only kejadian_id.
        Pushes.code("code", "98", "type", "kejadian", "mode", "delete", "kejadian_id", "9");
        assertTrue(Backends.idleUntil(() -> legends().isEmpty(), 10000));
    }

    private List<MapLagenda> legends() {
        return new MapLegendContract().getListLagenda(db());
    }

    @Test
    public void kickedOutOfAGroupNotCachedOnlyDropsItsNotifications() {
        // Code 1 for group 9, which is never cached, stores one row; the posted notification is
        // then cleared.
        Pushes.code("code", "1", "group_id", "9", "timestamp", "100", "subject", "Ajakan", "message", "Ajakan ke rombongan 9");
        assertTrue(Backends.idleUntil(() -> stored().size() == 1, 10000));
        notifications().cancelAll();

        // Code 9 for a group that is not cached removes that group's stored row and posts no
        // notification.
        Pushes.code("code", "9", "group_id", "9", "timestamp", "300", "subject", "Dikeluarkan", "message", "Anda dikeluarkan");

        assertTrue(Backends.idleUntil(() -> stored().isEmpty(), 10000));
        assertNull(shadowOf(notifications()).getNotification(NotificationControl.DELETED_FROM_ROMBONGAN));
    }

    @Test
    public void someoneKickedAndAGroupMessageAreStoredAndNotified() {
        // Codes 10 and 22 carry no group id. Code 22 takes its time from created_time and keeps
        // the sender on the row.
        Pushes.code("code", "10", "timestamp", "400", "subject", "Anggota dikeluarkan", "message", "Agus dikeluarkan");
        Pushes.code("code", "22", "created_time", "500", "sender", "Budi", "subject", "Pesan rombongan", "message", "Berangkat jam 5");

        assertEquals("Agus dikeluarkan", text(posted(NotificationControl.DELETED_FROM_ROMBONGAN_2)));
        Notification message = posted(NotificationControl.MESSAGE);
        assertEquals("Pesan rombongan", title(message));
        assertEquals(RombonganNotificationList.class.getName(), opens(message));
        List<com.gallador.db.model.Notification> rows = stored();
        assertEquals("rombongan_message", rows.get(0).getNotifType());
        assertEquals("Budi", rows.get(0).getNotifSender());
        assertEquals("500", rows.get(0).getNotifTime());
        assertEquals("rombongan_someonekicked", rows.get(1).getNotifType());
    }

    @Test
    public void aCommentOnAFollowedItemIsStoredUnderTheItemAndNotified() {
        // Code 101 builds its title from created_by_name and stores information_id as the row's
        // subject.
        Pushes.code("code", "101", "information_id", "4", "created_time", "600",
                "content", "Masih macet?", "created_by_name", "Siti Rahayu");

        Notification n = posted(NotificationControl.KOMEN_DITERIMA);
        assertEquals("Siti Rahayu menulis komentar pada berita yang anda ikuti", title(n));
        assertEquals("Masih macet?", text(n));
        com.gallador.db.model.Notification row = stored().get(0);
        assertEquals("rombongan_komentar", row.getNotifType());
        assertEquals("4", row.getNotifSubject());
    }

    @Test
    public void aBannedUserIsLoggedOutAndTheNotificationOpensTheHub() {
        // Code 99 ends the session and stores no row, and its notification opens MainActivity.
        Pushes.code("code", "99", "subject", "Akun diblokir", "message", "Akun anda diblokir");

        Notification n = posted(NotificationControl.BANNED);
        assertEquals("Akun anda diblokir", text(n));
        assertEquals(MainActivity.class.getName(), opens(n));
        assertFalse(Session.getInstance(app).isLogin());
        assertNull(Session.getInstance(app).getUserId());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void contentUpdatesApplyEvenLoggedOutWhileGroupCodesAreIgnored() {
        // Logged out before any push: the code 98 updates are still applied, while the code 1
        // invitation is dropped.
        Session.getInstance(app).close(Session.CloseType.Account);

        Pushes.code("code", "1", "group_id", "1", "timestamp", "1", "subject", "Ajakan", "message", "Ajakan");
        // A bagan insert is found by its id and its image by route name; an area insert adds city
        // 3399.
        Pushes.code("code", "98", "type", "bagan", "mode", "insert", "id", "31", "parent_id", "0",
                "route_name", "Jalur Selatan", "image_url", "/upload/bagan/31.png");
        Pushes.code("code", "98", "type", "area", "mode", "insert", "city_id", "3399", "city_parent_id", "33",
                "city_name", "Kota Uji", "level", "2", "center_latitude", "-7.0", "center_longitude", "110.4");
        BaganContract bagan = new BaganContract();
        assertTrue(Backends.idleUntil(() -> bagan.checkBagan(db(), "31") && city("3399") == 1, 10000));
        assertEquals("/upload/bagan/31.png", bagan.getBaganImage(db(), "Jalur Selatan"));

        // The bagan update renames the route, and the area delete removes city 3399.
        Pushes.code("code", "98", "type", "bagan", "mode", "update", "id", "31", "parent_id", "0",
                "route_name", "Jalur Selatan Baru", "image_url", "/upload/bagan/31b.png");
        Pushes.code("code", "98", "type", "area", "mode", "delete", "city_id", "3399");
        assertTrue(Backends.idleUntil(() -> city("3399") == 0
                && Arrays.asList(bagan.getListBagan(db())).contains("Jalur Selatan Baru"), 10000));
        Pushes.code("code", "98", "type", "bagan", "mode", "delete", "id", "31");
        assertTrue(Backends.idleUntil(() -> !Arrays.asList(bagan.getListBagan(db())).contains("Jalur Selatan Baru"), 10000));

        // the invitation to a logged-out device is neither stored nor shown
        assertTrue(stored().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void withNotificationsTurnedOffTheRowIsStoredButNothingIsShown() {
        // With this default preference set to false, the row is still stored but no notification
        // is posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).commit();

        Pushes.code("code", "10", "timestamp", "400", "subject", "Anggota dikeluarkan", "message", "Agus dikeluarkan");

        assertTrue(Backends.idleUntil(() -> stored().size() == 1, 10000));
        // A further wait on a condition that never holds gives a late notification time to appear
        // before the empty check.
        Backends.idleUntil(() -> false, 200);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * Counts the cities with this id. The cursor is closed in finally, even if counting throws.
     */
    private int city(String id) {
        Cursor c = new CityContract().getListCityWithId(db(), id);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
