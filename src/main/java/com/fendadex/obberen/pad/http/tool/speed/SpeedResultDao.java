/*
 * Persists speed-test results in the shared key-value holder under one fixed key. It overrides the
 * result accessors of TestResultDao so that reads and writes go to that stored entry instead of
 * this object's own fields. Reads load the stored dao and fall back to the inherited getters when
 * nothing is stored. Writes load or create a dao, set the map on it and store it back. getInstance
 * returns a new object on each call, so instances share only the stored entry.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;

import java.util.HashMap;

/**
 * 测速结果DAO
 */
public class SpeedResultDao extends TestResultDao{

    private SpeedResultDao(){

    }

    private TestResultDao loadDao(String resName) {
        IDoKVHolder holder = getKvHolder();
        return holder.get(resName, TestResultDao.class);
    }

    private IDoKVHolder getKvHolder() {
        DoKVHolderLocator loc = DoKVHolderLocator.getInstance();
        return loc.getHolder();
    }

    /**
     * Falls back to a fresh TestResultDao when nothing is stored, so a setter call on empty
     * storage creates the entry instead of having nothing to update.
     */
    private TestResultDao getOrCreateDao() {
        TestResultDao dao;
        dao = loadDao("com.fendadex.obberen.pad.http.tool.speed.v");
        if (dao == null) {
            dao = new TestResultDao();
        }
        return dao;
    }

    public static SpeedResultDao getInstance() {
        return new SpeedResultDao();
    }

    private String putDao(String resName, TestResultDao testResultDao) {
        return getKvHolder().getString(resName, testResultDao);
    }

    public TestResultDao getSavedDao() {
        return loadDao("com.fendadex.obberen.pad.http.tool.speed.v");
    }

    public void clearDao() {
        getKvHolder().remove("com.fendadex.obberen.pad.http.tool.speed.v");
    }

    @Override
    public HashMap<String, CdnTestResult> getHmResult() {
        TestResultDao dao = getSavedDao();
        if (dao != null) {
            return dao.getHmResult();
        }
        return super.getHmResult();
    }

    @Override
    public HashMap<String, CdnTestResult> getResult() {
        TestResultDao dao = getSavedDao();
        if (dao != null) {
            return dao.getResult();
        }
        return super.getResult();
    }

    /**
     * A null dao removes the stored entry and returns an empty string; otherwise the string
     * returned by putDao is passed back.
     */
    public String saveDao(TestResultDao dao) {
        if (dao == null) {
            clearDao();
            return "";
        }
        return putDao("com.fendadex.obberen.pad.http.tool.speed.v", dao);
    }

    @Override
    public void setHmResult(HashMap<String, CdnTestResult> hashMap) {
        // Read-modify-write: the loaded dao is updated and stored back whole, so fields this
        // setter does not touch keep their stored values.
        TestResultDao dao = getOrCreateDao();
        dao.setHmResult(hashMap);
        putDao("com.fendadex.obberen.pad.http.tool.speed.v", dao);
    }

    @Override
    public void setResult(HashMap<String, CdnTestResult> hmResult) {
        TestResultDao dao = getOrCreateDao();
        dao.setResult(hmResult);
        putDao("com.fendadex.obberen.pad.http.tool.speed.v", dao);
    }
}
