/*
 * Runs Realm against a Robolectric application context: open() gets the default Realm before each
 * test, and reset() closes it and deletes its file so every test starts from an empty store. The
 * tests write Flap and Notif objects inside transactions, through Gson-parsed arrays,
 * copyToRealmOrUpdate and createOrUpdateObjectFromJson. They then check sorted and filtered
 * queries, rows rewritten when an id repeats, results and change listeners that follow each
 * commit, and the RealmMigrationNeededException raised when a table's columns no longer match its
 * model.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.melterio.app.models.Flap;
import com.melterio.app.models.Notif;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RealmTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void open() {
        realm = Realm.getInstance(context);
    }

    @After
    public void reset() {
        realm.close();
        // The instance is closed before its file is deleted, and assertTrue fails the test if the
        // delete reports false.
        assertTrue(Realm.deleteRealmFile(context));
    }

    @Test
    public void flapsParsedFromJsonAreFoundBySortedQuery() throws Exception {
        // These are three rows as a server would send them, and flap 4 is not visible, so the
        // query below must leave it out.
        Flap[] fromServer = new Gson().fromJson("[{\"flap_id\":7,\"message\":\"seven\",\"visible\":true,\"place_id\":\"p\"},"
                + "{\"flap_id\":3,\"message\":\"three\",\"visible\":true,\"place_id\":\"p\"},"
                + "{\"flap_id\":4,\"message\":\"hidden\",\"visible\":false,\"place_id\":\"p\"}]", Flap[].class);
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(fromServer));
        // Id 5 goes in through the JSON path inside the same transaction, so both ways of writing
        // are covered by one query.
        realm.createOrUpdateObjectFromJson(Flap.class,
                new JSONObject("{\"flap_id\":5,\"message\":\"five\",\"visible\":true,\"place_id\":\"p\"}"));
        realm.commitTransaction();

        // The visible rows of place p are ids 7, 3 and 5, so an ascending sort by flap_id yields
        // 3, 5, 7, the order the three messages check.
        RealmResults<Flap> flaps = realm.where(Flap.class).equalTo("visible", true).equalTo("place_id", "p")
                .findAllSorted("flap_id");
        assertEquals(3, flaps.size());
        assertEquals("three", flaps.get(0).getMessage());
        assertEquals("five", flaps.get(1).getMessage());
        assertEquals("seven", flaps.get(2).getMessage());
        // This descending sort covers every row, hidden id 4 included, so 7 comes first.
        assertEquals(7, realm.where(Flap.class).findAllSorted("flap_id", false).get(0).getFlap_id());
    }

    @Test
    public void flapIsUpdatedByItsPrimaryKey() throws Exception {
        realm.beginTransaction();
        // Both rows share id 1, so the second one replaces message "first" and votes 2 with
        // "again" and 9. The JSON then sets only votes, to 10, and leaves the message as "again",
        // so one row remains.
        realm.copyToRealmOrUpdate(flap(1, "first", 2));
        realm.copyToRealmOrUpdate(flap(1, "again", 9));
        realm.createOrUpdateObjectFromJson(Flap.class, new JSONObject("{\"flap_id\":1,\"votes\":10}"));
        realm.commitTransaction();

        RealmResults<Flap> flaps = realm.where(Flap.class).equalTo("flap_id", 1).findAll();
        assertEquals(1, flaps.size());
        assertEquals("again", flaps.get(0).getMessage());
        assertEquals(10, flaps.get(0).getVotes());
    }

    @Test
    public void resultsStayLiveAndListenersRunAfterACommit() {
        // The query runs before any write, and the same RealmResults is read after each commit,
        // which shows it follows the data without being queried again.
        RealmResults<Notif> notifs = realm.where(Notif.class).findAllSorted("last_notif_id", false);
        // This is a one-element array because the anonymous listener cannot change a local int but
        // can change an array slot.
        final int[] changes = {0};
        realm.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange() {
                changes[0]++;
            }
        });
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(notif("a", 4), notif("b", 8)));
        realm.commitTransaction();
        // The sort is descending by last_notif_id, so b (8) comes before a (4).
        assertEquals(2, notifs.size());
        assertEquals("b", notifs.get(0).getNotif_group_id());
        assertEquals(1, changes[0]);

        realm.beginTransaction();
        // Group a is written again with 9, so it now leads b's 8. The size stays 2, which shows
        // the row was rewritten rather than added.
        realm.copyToRealmOrUpdate(notif("a", 9));
        realm.commitTransaction();
        assertEquals(2, notifs.size());
        assertEquals("a", notifs.get(0).getNotif_group_id());
        // The listener is called once per commit.
        assertEquals(2, changes[0]);
    }

    @Test
    public void tableOfTheWrongShapeIsRefusedOnOpen() {
        // The extra column makes the stored Flap table differ from the Flap model, so the next
        // open must fail.
        realm.getTable(Flap.class).addColumn(ColumnType.STRING, "extra");
        realm.close();
        assertThrows(RealmMigrationNeededException.class, () -> Realm.getInstance(context));

        // MainActivity's recovery: delete the file and open again.
        assertTrue(Realm.deleteRealmFile(context));
        // The Realm is opened again after the delete and holds no rows. This instance is the one
        // reset() closes.
        realm = Realm.getInstance(context);
        assertEquals(0, realm.where(Flap.class).findAll().size());
    }

    /**
     * Only id, message and votes are set, and every other field keeps its default.
     */
    private static Flap flap(int id, String message, int votes) {
        Flap flap = new Flap();
        flap.setFlap_id(id);
        flap.setMessage(message);
        flap.setVotes(votes);
        return flap;
    }

    private static Notif notif(String groupId, int lastNotifId) {
        Notif notif = new Notif();
        notif.setNotif_group_id(groupId);
        notif.setLast_notif_id(lastNotifId);
        return notif;
    }
}
