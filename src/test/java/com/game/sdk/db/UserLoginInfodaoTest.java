/*
 * Exercises the saved-account store against an empty database. Two accounts are saved, the later
 * one must come back as the last, and deleting it makes the earlier one last again. A name
 * containing quotes is then probed.
 */
package com.game.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLoginInfodaoTest {

    @Test
    public void savedAccountsComeBackNewestFirstAndCanBeDeleted() throws Exception {
        // a new process: an earlier test's instance holds that test's database
        com.game.sdk.SdkHost.resetStatics(UserLoginInfodao.class);
        // The reset clears the cached instance, so getInstance opens a new store on this test's
        // application, and it starts with no rows.
        UserLoginInfodao dao = UserLoginInfodao.getInstance(RuntimeEnvironment.getApplication());
        assertNull(dao.getUserInfoLast());
        dao.saveUserLoginInfo("alice001", "pw-a", "0");
        dao.saveUserLoginInfo("bob00002", "pw-b", "1");
        assertEquals("bob00002", dao.getUserInfoLast().username);
        assertEquals("pw-b", dao.getUserInfoLast().password);
        assertTrue(dao.findUserLoginInfoByName("alice001"));

        dao.deleteUserLoginByName("bob00002");
        assertFalse(dao.findUserLoginInfoByName("bob00002"));
        // With bob00002 deleted, the last account falls back to the earlier save.
        UserInfo last = dao.getUserInfoLast();
        assertEquals("alice001", last.username);
        // The list holds only the one remaining account.
        assertEquals(1, dao.getUserLoginInfos().size());
        // a quote in a name is data, not SQL
        assertFalse(dao.findUserLoginInfoByName("x' OR '1'='1"));
    }
}
