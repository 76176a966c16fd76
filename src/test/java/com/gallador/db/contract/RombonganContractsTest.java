/*
 * Drives the three group contracts together on group g1. It inserts the group and three members
 * and checks the group list's member summary and count. It then lists the members, inserts two
 * tracking rows and reads them back with the members' photos. The tracking list goes through an
 * Intent written to and read from a Parcel to check that name, time, photo and position survive.
 * Finally the group is renamed and its members, group and tracking rows are deleted by group id.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.gallador.db.FreshDatabase;
import com.gallador.db.model.Rombongan;
import com.gallador.db.model.RombonganMember;
import com.gallador.db.model.RombonganTracking;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A travel group with its members and their tracked positions (rombongan, rombongan_member,
 * rombongan_tracking), and the tracking list as the group screens hand it to the group map.
 */
@RunWith(RobolectricTestRunner.class)
public class RombonganContractsTest {

    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db();
    }

    /**
     * Builds a member of group g1 whose photo path is derived from the user id, so u2 gets
     * /photo/u2.jpg; the tracking checks later expect that same path on the position row.
     */
    private static RombonganMember member(String userId, String name, int status, int moderator, String dateAdd) {
        RombonganMember member = new RombonganMember();
        member.setUserId(userId);
        member.setRombonganId("g1");
        member.setName(name);
        member.setProfPic("/photo/" + userId + ".jpg");
        member.setStatus(status);
        member.setIsModerator(moderator);
        member.setDateAdd(dateAdd);
        return member;
    }

    /**
     * Builds a tracking row in group g1 with provider fixed at 2 and no photo set, so any photo on
     * a row read back must come from the member table.
     */
    private static RombonganTracking tracking(String id, String userId, String name, String lat, String lng, String time) {
        RombonganTracking tracking = new RombonganTracking();
        tracking.setTrackingId(id);
        tracking.setRombonganId("g1");
        tracking.setUserId(userId);
        tracking.setName(name);
        tracking.setLat(lat);
        tracking.setLng(lng);
        tracking.setLocationProvider("2");
        tracking.setTrackingTime(time);
        return tracking;
    }

    @Test
    public void groupListsActiveMembersAndTheMembersLatestPositionsWithTheirPhotos() {
        RombonganContract groups = new RombonganContract();
        RombonganMemberContract members = new RombonganMemberContract();
        TrackingContract trackings = new TrackingContract();

        Rombongan group = new Rombongan();
        group.setRombonganId("g1");
        group.setRombonganName("Mudik Solo");
        group.setCreatedBy("u1");
        group.setCreatedTime("1500000000");
        group.setUpdatedTime("1500000000");
        groups.insert(db, group);
        members.insert(db, member("u1", "Ani", 1, 1, "1500000000"));
        members.insert(db, member("u2", "Budi", 1, 0, "1500000100"));
        members.insert(db, member("u3", "Citra", 0, 0, "1500000200"));

        ArrayList<Rombongan> list = groups.getListRombongan(db);
        assertEquals(1, list.size());
        assertEquals("Mudik Solo", list.get(0).getRombonganName());
        // Only members with status 1 are counted: u3 has status 0, so the count is 2 and the
        // summary lists u2's name before u1's, the later dateAdd first.
        assertEquals("Budi, Ani", list.get(0).getMemberSummary());
        // The member count is read back as a string, not a number.
        assertEquals("2", list.get(0).getMemberCount());

        ArrayList<RombonganMember> all = members.getListRombonganMember(db, "g1");
        assertEquals(3, all.size());
        // The member list keeps inactive members and orders by dateAdd newest first: u3
        // (1500000200) leads and the moderator u1 (1500000000) comes last.
        assertEquals("u3", all.get(0).getUserId());
        assertEquals(0, all.get(0).getStatus());
        assertEquals(1, all.get(2).getIsModerator());

        trackings.insert(db, tracking("t1", "u1", "Ani", "-6.2", "106.8", "1500000300"));
        trackings.insert(db, tracking("t2", "u2", "Budi", "-7.5", "110.8", "1500000400"));
        ArrayList<RombonganTracking> positions = trackings.getListRombonganTracking(db, "g1");
        assertEquals(2, positions.size());
        // t2 has the later tracking time, 1500000400 against 1500000300, so it comes first.
        assertEquals("t2", positions.get(0).getTrackingId());
        assertEquals("Budi", positions.get(0).getName());
        // The photo on the position row matches the member u2 built with /photo/u2.jpg, though the
        // tracking row itself never had a photo set.
        assertEquals("/photo/u2.jpg", positions.get(0).getProfPic());
        assertEquals("2", positions.get(0).getLocationProvider());

        Intent intent = new Intent().putParcelableArrayListExtra("trackings", positions);
        // The Intent is flattened into a Parcel and rebuilt from position 0, so the list is read
        // back through its parcelable form rather than as the same objects; recycle returns the
        // parcel once the copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled with the model's class loader so the RombonganTracking
        // entries can be created.
        received.setExtrasClassLoader(RombonganTracking.class.getClassLoader());
        ArrayList<RombonganTracking> onMap = received.getParcelableArrayListExtra("trackings");
        assertEquals("Budi", onMap.get(0).getName());
        assertEquals("1500000400", onMap.get(0).getTrackingTime());
        assertEquals("/photo/u2.jpg", onMap.get(0).getProfPic());
        // The string lat and lng are expected back as doubles from getPosition, compared within
        // 1e-9.
        assertEquals(-7.5, onMap.get(0).getPosition().latitude, 1e-9);
        assertEquals(110.8, onMap.get(0).getPosition().longitude, 1e-9);
        // Neither row had a location description set, and after the round trip it must still be
        // null rather than empty.
        assertNull(onMap.get(1).getLocationDescription());

        group.setRombonganName("Mudik Semarang");
        groups.update(db, group);
        assertEquals("Mudik Semarang", groups.getOneRombongan(db, "g1").getRombonganName());
        // Members, group and tracking rows are each deleted by group id; afterwards neither the
        // group list nor the tracking list for g1 returns anything.
        members.deleteRow(db, "g1");
        groups.deleteRow(db, "g1");
        trackings.deleteRow(db, "g1");
        assertEquals(0, groups.getListRombongan(db).size());
        assertEquals(0, trackings.getListRombonganTracking(db, "g1").size());
    }
}
