/*
 * Drives one DatabaseHelper on the Robolectric application through contacts and seen messages. It
 * inserts, updates and reads back a contact, then marks one message as seen for a dialog and
 * checks that only that exact pair reads as seen. It ends by clearing contacts.
 */
package com.braredex.chat.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.braredex.chat.models.ContactModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    @Test
    public void keepsContactsAndSeenMessages() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The helper is opened once, before the inserts and lookups that follow.
        db.openDataBase();

        db.insertUser(new ContactModel("7", "ann@example.com", "Ann", "Hi", "http://img/ann", false));
        assertTrue(db.isContactAvail("7"));
        db.updateUser(new ContactModel("7", "ann@example.com", "Ann B", "Away", "http://img/ann2", false));
        ContactModel ann = db.getConact("7");
        assertEquals("Ann B", ann.getName());
        assertEquals("http://img/ann2", ann.getProfile());
        // The id was inserted as the string "7" but comes back as the integer 7, so the list is
        // compared with Arrays.asList(7).
        assertEquals(Arrays.asList(7), db.getConactIDs());
        assertNull(db.getConact("8"));

        assertFalse(db.isMessageAvail("dialog1", "m1"));
        db.insertmsg("dialog1", "m1");
        assertTrue(db.isMessageAvail("dialog1", "m1"));
        assertFalse(db.isMessageAvail("dialog1", "m2"));

        // With no arguments, deleteUser must clear the contact inserted above.
        db.deleteUser();
        assertFalse(db.isContactAvail("7"));
    }
}
