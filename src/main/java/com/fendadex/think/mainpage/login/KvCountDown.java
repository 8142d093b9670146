/*
 * Presents the CountDown getters and setters but keeps the values in the shared key-value holder
 * under one fixed key instead of in the object. Each setter loads the stored record or a new
 * default one, changes one field and passes the whole record back to the holder. Each getter reads
 * the record anew and falls back to the inherited fields, which keep their defaults, when nothing
 * is stored. Because the key is fixed, every instance sees the same timer.
 */
package com.fendadex.think.mainpage.login;

import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;

/**
 * 存放到kv里的计时器
 */
public class KvCountDown extends CountDown {

    /**
     * Instances come only from create().
     */
    private KvCountDown() {
    }

    private CountDown readCountDown(String key) {
        return getKvHolder().get(key, CountDown.class);
    }

    private IDoKVHolder getKvHolder() {

        return DoKVHolderLocator.getInstance().getHolder();
    }

    private CountDown loadOrCreate() {
        String key = "com.fendadex.think.mainpage.login.v0";

        CountDown vcCountDown = readCountDown(key);

        // With nothing stored, the first setter call starts from defaults, so setting only
        // lastSecond to 60 yields start time 0, enabled true and 60 seconds.
        if (vcCountDown == null) {
            vcCountDown = new CountDown();
        }
        return vcCountDown;
    }

    public static KvCountDown create() {
        return new KvCountDown();
    }

    /**
     * Hands the key and the whole record to the holder's getString; the setters ignore the
     * returned string.
     */
    private String writeCountDown(String key, CountDown vcCountDown) {
        return getKvHolder().getString(key, vcCountDown);
    }

    @Override
    public int getLastSecond() {
        CountDown current = getCurrent();
        if (current != null) {
            return current.getLastSecond();
        }
        return super.getLastSecond();
    }

    @Override
    public long getStartTime() {
        CountDown current = getCurrent();
        if (current != null) {
            return current.getStartTime();
        }
        return super.getStartTime();
    }

    @Override
    public boolean isEnable() {
        CountDown current = getCurrent();
        if (current != null) {
            return current.isEnable();
        }
        return super.isEnable();
    }

    @Override
    public void setEnable(boolean enable) {
        CountDown current = loadOrCreate();
        current.setEnable(enable);
        writeCountDown("com.fendadex.think.mainpage.login.v0", current);
    }

    @Override
    public void setLastSecond(int lastSecond) {
        CountDown current = loadOrCreate();
        current.setLastSecond(lastSecond);
        writeCountDown("com.fendadex.think.mainpage.login.v0", current);
    }

    @Override
    public void setStartTime(long startTime) {
        CountDown current = loadOrCreate();
        current.setStartTime(startTime);
        writeCountDown("com.fendadex.think.mainpage.login.v0", current);
    }

    public CountDown getCurrent() {
        String key = "com.fendadex.think.mainpage.login.v0";
        CountDown vcCountDown = readCountDown(key);

        return vcCountDown;
    }
}
