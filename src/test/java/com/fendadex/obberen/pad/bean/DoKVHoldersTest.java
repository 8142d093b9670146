/*
 * Checks two DoKV stores across holder replacement. A fresh holder built on the same Application
 * stands in for a restart, so values must survive in storage, not in the holder object. The first
 * test uses DoKVHolderLocator with ApiUrlRecordDoKV, and the second uses DoKVHolderHost with
 * AuthorizationBeanDoKV.
 */
package com.fendadex.obberen.pad.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fendadex.obberen.annotation.dokv.DoKVHolderHost;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.pad.common.dokvHolder.MmKvCookieDoKvHolder;
import com.fendadex.obberen.pad.common.dokvHolder.MmKvDoKvHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DoKV holders, wired as BaseApplication wires them, keep what they store across holder instances. */
@RunWith(RobolectricTestRunner.class)
public class DoKVHoldersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aStoredRecordOutlivesTheHolderAndNullRemovesIt() {
        DoKVHolderLocator.setHolder(new MmKvDoKvHolder(app));
        ApiUrlRecord record = new ApiUrlRecord();
        record.setUrl("http://127.0.0.1:1/api");
        ApiUrlRecordDoKV.newInstance().setApiUrlRecord(record);

        // A new holder over the same Application; the record must come back from storage, not from
        // the previous holder.
        DoKVHolderLocator.setHolder(new MmKvDoKvHolder(app)); // as after a restart
        assertEquals("http://127.0.0.1:1/api", ApiUrlRecordDoKV.newInstance().getApiUrlRecord().getUrl());

        // Setting null is expected to return an empty string and clear the record, so the next
        // read gives null.
        assertEquals("", ApiUrlRecordDoKV.newInstance().setApiUrlRecord(null));
        assertNull(ApiUrlRecordDoKV.newInstance().getApiUrlRecord());
    }

    @Test
    public void settingOneFieldKeepsTheOtherStoredField() {
        DoKVHolderHost.setHolder(new MmKvCookieDoKvHolder(app));
        AuthorizationBeanDoKV auth = AuthorizationBeanDoKV.newInstance();
        auth.setKlzz_ol_home_auth("token-1");
        // Two separate setters on one bean; the reads below show the second write did not wipe the
        // first field.
        auth.setExpiredTime(1234L);

        DoKVHolderHost.setHolder(new MmKvCookieDoKvHolder(app));
        AuthorizationBeanDoKV again = AuthorizationBeanDoKV.newInstance();
        assertEquals("token-1", again.getKlzz_ol_home_auth());
        assertEquals(1234L, again.getExpiredTime());
    }
}
