/*
 * Exercises two sets of contracts with the same builders. The archive contracts keep a user's own
 * posts, media and avatar in separate tables, and the temp contracts cache the timeline with the
 * author stored inside each information row. Each builder derives its fields from an id, so an
 * assertion on a title, path or thumb shows which row came back. Reported times are digit strings,
 * and their order decides the sorting.
 */
package com.gallador.db.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.gallador.db.FreshDatabase;
import com.gallador.db.model.Information;
import com.gallador.db.model.InformationMedia;
import com.gallador.db.model.UserAvatar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * An information with its media and its author's avatar, through the archive tables (information,
 * information_media, user_avatar) and the timeline cache (information_temp, information_media_temp).
 */
@RunWith(RobolectricTestRunner.class)
public class InformationContractsTest {

    @Rule public final FreshDatabase database = new FreshDatabase();
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = database.db();
    }

    /**
     * reportedTime also serves as the publish date and reportBy as the publisher; type is an
     * Information.Type code.
     */
    private static Information info(String id, String reportBy, String reportedTime, int type) {
        Information information = new Information();
        information.setInfoId(id);
        information.setSourceId("s" + id);
        information.setCategoryId("lalin,macet");
        information.setTitle("title " + id);
        information.setContents("contents " + id);
        information.setLocationLat(-6.2);
        information.setLocationLng(106.8);
        information.setReportBy(reportBy);
        information.setReportedTime(reportedTime);
        information.setType(type);
        information.setPublished(1);
        information.setPublishBy(reportBy);
        information.setPublishDate(reportedTime);
        return information;
    }

    /**
     * Path and thumb differ only by the "thumb_" prefix, so a test can tell which one a reader
     * returns.
     */
    private static InformationMedia media(String mediaId, String infoId, int type, String uploadTime) {
        InformationMedia media = new InformationMedia();
        media.setInfoMediaId(mediaId);
        media.setInfoId(infoId);
        media.setFileName(mediaId + ".jpg");
        media.setFilePath("upload/" + mediaId + ".jpg");
        media.setFileThumb("upload/thumb_" + mediaId + ".jpg");
        media.setType(type);
        media.setUploadBy("u1");
        media.setUploadTime(uploadTime);
        return media;
    }

    @Test
    public void archiveListsOwnPostsNewestFirstWithTheirLatestMediaAndAvatar() {
        InformationContract infos = new InformationContract();
        InformationMediaContract medias = new InformationMediaContract();
        UserAvatarContract avatars = new UserAvatarContract();

        // Two posts by u1 and one by u2, which no u1 query may return.
        infos.insert(db, info("10", "u1", "1500000100", Information.Type.peta_mudik.getCode()));
        infos.insert(db, info("11", "u1", "1500000200", Information.Type.peta_mudik.getCode()));
        infos.insert(db, info("12", "u2", "1500000300", Information.Type.peta_mudik.getCode()));
        // m2 has the later upload time of post 10's two media, so it is the one the archive picks.
        medias.insert(db, media("m1", "10", 1, "1500000110"));
        medias.insert(db, media("m2", "10", 2, "1500000120"));
        // Another post's newest media shares m1's upload time; 10 still lists once, with m2.
        medias.insert(db, media("m3", "12", 1, "1500000110"));
        UserAvatar avatar = new UserAvatar();
        avatar.setUserId("u1");
        avatar.setName("Budi");
        avatar.setProfPic("upload/budi.jpg");
        avatars.insert(db, avatar);

        // Newest first by reported time, so 11 comes before 10. Post 11 has no media and is still
        // listed, with a null media url.
        ArrayList<Information> archive = infos.getAllArchiveInfoWithOneMedia(db, "u1");
        assertEquals(2, archive.size());
        assertEquals("11", archive.get(0).getInfoId());
        assertNull(archive.get(0).getMediaUrl());
        Information withMedia = archive.get(1);
        assertEquals("10", withMedia.getInfoId());
        assertEquals("title 10", withMedia.getTitle());
        assertEquals(-6.2, withMedia.getLocationLat(), 1e-9);
        // The archive gives the newest media's thumb, not its file path, together with that
        // media's type 2.
        assertEquals("upload/thumb_m2.jpg", withMedia.getMediaUrl());
        assertEquals(2, withMedia.getMediaType());

        // Lists all of post 10's media with m1 first, m1 being both the older and the first
        // inserted.
        ArrayList<InformationMedia> media = medias.getAllInformationMedia(db, "10");
        assertEquals(2, media.size());
        assertEquals("m1", media.get(0).getInfoMediaId());
        assertEquals(1, media.get(0).getType());
        assertEquals("upload/m2.jpg", media.get(1).getFilePath());

        UserAvatar stored = avatars.getUser(db, "u1");
        assertEquals("Budi", stored.getName());
        assertEquals("upload/budi.jpg", stored.getProfPic());
        // checkRowUserAvatar returns the user's row count as an Integer.
        assertEquals(Integer.valueOf(1), avatars.checkRowUserAvatar(db, "u1"));

        Information edited = info("10", "u1", "1500000100", Information.Type.peta_mudik.getCode());
        edited.setContents("edited");
        // The update finds the row by info id 10 and replaces its contents.
        infos.updateInformation(db, edited);
        assertEquals("edited", infos.getInformationDetail(db, "10").get(0).getContents());
        // Max and min reported times cover u1's posts only; u2's later 1500000300 does not count.
        assertEquals("1500000200", infos.getMaxDateInfoArsip(db, "u1"));
        assertEquals("1500000100", infos.getMinDateInfoArsip(db, "u1"));
    }

    @Test
    public void timelineCacheKeepsOneRowPerUpdatedInformationAndJoinsItsOwnMedia() {
        InformationTempContract infos = new InformationTempContract();
        InformationMediaTempContract medias = new InformationMediaTempContract();

        // No user_avatar row is written for this author; the avatar comes back from
        // information_temp itself.
        Information news = info("20", "detik", "1500000100", Information.Type.news.getCode());
        UserAvatar author = new UserAvatar();
        author.setUserId("detikcom");
        author.setName("Detik");
        author.setProfPic("http://example.org/d.png");
        news.setUserAvatar(author);
        news.setLink("http://example.org/20");
        infos.insert(db, news);
        Information tweet = info("21", "someone", "1500000200", Information.Type.twitter.getCode());
        infos.insert(db, tweet);
        medias.insert(db, media("tm1", "20", 1, "1500000150"));

        // With argument "1" only post 20 comes back. Here the media url is the full file path, and
        // the thumb is a field of its own.
        ArrayList<Information> newsList = infos.getLatestInfoWithOneMedia(db, "1");
        assertEquals(1, newsList.size());
        Information stored = newsList.get(0);
        assertEquals("detikcom", stored.getUserAvatar().getUserId());
        assertEquals("Detik", stored.getUserAvatar().getName());
        assertEquals("http://example.org/20", stored.getLink());
        assertEquals("upload/tm1.jpg", stored.getMediaUrl());
        assertEquals("upload/thumb_tm1.jpg", stored.getMediaUrlThumb());
        assertEquals(1, stored.getMediaType());
        // The second row is the tweet, as the last assertion checks. With no author set it still
        // returns an avatar, whose name reads as an empty string.
        assertEquals("", infos.getAllInformation(db).get(1).getUserAvatar().getName());
        assertEquals(2, infos.getAllInfo(db).size());

        news.setContents("updated");
        news.setJumlahKomen("3");
        infos.updateInformation(db, news);
        // Updating the same id leaves one row for post 20, which carries the new contents and
        // comment count.
        assertEquals(Integer.valueOf(1), infos.checkRowInformation(db, "20"));
        Information updated = infos.getInformationDetail(db, "20").get(0);
        assertEquals("updated", updated.getContents());
        assertEquals("3", updated.getJumlahKomen());

        // This reader filters by reportBy "detik", not by the avatar's user id, and like the
        // archive it returns the thumb as the media url.
        ArrayList<Information> withOneMedia = infos.getAllArchiveInfoWithOneMedia(db, "detik");
        assertEquals(1, withOneMedia.size());
        assertEquals("20", withOneMedia.get(0).getInfoId());
        assertEquals("upload/thumb_tm1.jpg", withOneMedia.get(0).getMediaUrl());
        // The lookup relies on each type code equalling its enum position plus one.
        assertEquals(Information.Type.twitter, Information.Type.values()[infos.getAllInformation(db).get(1).getType() - 1]);
    }
}
