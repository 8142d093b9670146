package com.fendadex.think.mainpage.device;

import static org.junit.Assert.assertEquals;

import com.fendadex.obberen.pad.bean.CheckDeviceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device check's network level: the last-mile quality it measured (or the edu host not reached) gives the status its step shows and passes on ("1" good, "2" weak, both pass; "3" and "0" fail). */
@RunWith(RobolectricTestRunner.class)
public class NetworkLevelRuleTest {

    private static String status(String eduConn, String quality) {
        CheckDeviceV2 check = new CheckDeviceV2();
        check.setEdu_conn(eduConn);
        check.setSound_network(quality);
        check.checkNetwork_status();
        return check.getNetwork_status();
    }

    @Test
    public void measuredQualityGivesTheLevel() {
        assertEquals("1", status("0", "1"));
        assertEquals("1", status("1", "3"));
        assertEquals("2", status("0", "4"));
        assertEquals("3", status("0", "5"));
        // Unknown, down, or nothing measured: no network.
        assertEquals("0", status("0", "0"));
        assertEquals("0", status("0", "6"));
        assertEquals("0", status("0", ""));
    }

    @Test
    public void eduHostNotReachedIsABadLineWhateverTheProbeSaid() {
        assertEquals("3", status("2", "1"));
    }
}
