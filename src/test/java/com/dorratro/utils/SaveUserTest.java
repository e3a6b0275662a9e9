/*
 * Stores a parsed login with SaveUser, reads it back, then checks that clear leaves empty values.
 */
package com.dorratro.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorratro.model.index.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// SaveUser needs only a Context, not the app's Application class
public class SaveUserTest {

    @Test
    public void loginIsKeptThenCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As RegisterAcitvity does after a successful login: only name, token, id and timestamp come back.
        User user = new User();
        GetJson.loginUser(new JSONObject(
                "{\"data\":{\"nickname\":\"zhang\",\"token\":\"t1\",\"user_id\":\"42\",\"timestamp\":\"1700000000\"}}"), user);
        SaveUser.writeuser(context, user);

        User read = SaveUser.readuser(context);
        assertEquals("42", read.getUser_id());
        assertEquals("t1", read.getToken());
        assertEquals("1700000000", read.getTimestamp());
        assertEquals("zhang", read.getUser_name());
        // A field absent from the login answer reads back as an empty string, not null.
        assertEquals("", read.getUser_head());

        SaveUser.clear(context);
        read = SaveUser.readuser(context);
        // After clear the stored id and token read back as empty strings rather than null.
        assertEquals("", read.getUser_id());
        assertEquals("", read.getToken());
    }
}
