package com.hm.kids.egret;

import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.FileIOUtils;
import com.hm.kids.bean.HmEgretLoadFile;
import com.hm.kids.bean.HmKidsAudioMessage;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.navigator.MmkvStore;

import java.io.File;
import java.io.IOException;

public class HmCourseHandler {
    private static final String TAG = "->>HmCourseHandler";

    private static String getFileUrl(String filePath) {
        return "file://" + filePath;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. Appending
     * the separator stops a sibling from matching, so "/x/course2/a" is not inside "/x/course". An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The fallback folder is returned whether or not it exists, so callers must still check the
     * final file.
     */
    public static String getCourseDir() {
             String coursePath = StorageUtils.getCourseCodeDir()
                    + File.separator + "kids" + File.separator + "course";
            File dir = new File(coursePath);
            if (!dir.exists()){
                dir = new File(Utils.getApp().getFilesDir().getAbsolutePath()+File.separator+"code_course");
            }
            HmLog.d( TAG, "getCourseRootDir 课件: " +dir);
            return dir.getAbsolutePath();

    }

    /**
     * The version names two nested folders, so "v3" gives .../game/base/v3/v3. File collapses the
     * doubled separators of an empty version to .../game/base, which usually exists.
     */
    public static String getGameDir(){
        String version = MmkvStore.getInstance().defaultStore().getString("hm_download_game","");
            String code = StorageUtils.getCourseCodeDir()
                    +File.separator+"kids"+File.separator+"game"+File.separator+"base"+File.separator
                    +version+File.separator+version;
            File dir = new File(code);
            if (!dir.exists()){
                dir = new File(Utils.getApp().getFilesDir().getAbsolutePath()+File.separator+"code_course");
            }
            HmLog.d( TAG,"get game dir  : "+dir);
            return dir.getAbsolutePath();
    }
    public static String getCommonLibDir() {
            String coursePath = StorageUtils.getCourseCodeDir()
                    + File.separator + "kids" + File.separator + "common";
            File dir = new File(coursePath);
            if (!dir.exists()){
                dir = new File(Utils.getApp().getFilesDir().getAbsolutePath()+File.separator+"code_lib");
            }
            HmLog.d( TAG,"getCommonLibDir: "+dir.getAbsolutePath());
            return dir.getAbsolutePath();

    }

    public static String getUiDir() {

            String uiPath = StorageUtils.getCourseCodeDir()
                    + File.separator + "kids" + File.separator + "ui";
            File dir = new File(uiPath);
            if (!dir.exists()){
                // This is the same code_lib fallback as getCommonLibDir, so types 2 and 4 share
                // one base when both external folders are missing.
                dir = new File(Utils.getApp().getFilesDir().getAbsolutePath()+File.separator+"code_lib");
            }
            HmLog.d( TAG,"ui dir: "+dir.getAbsolutePath());
            return dir.getAbsolutePath();
    }

        /**
         * Unlike getGameDir, this stops at game/base without the version folders, and it falls
         * back to the files dir root itself.
         */
        public static String getHotFixDir(){
            String code = StorageUtils.getCourseCodeDir()
                    +File.separator+"kids"+File.separator+"game"+File.separator+"base";
            File dir = new File(code);
            if (!dir.exists()){
                dir = Utils.getApp().getFilesDir();
            }
            HmLog.i( TAG,"getCourseRootDir 热修复: "+dir);
            return dir.getAbsolutePath();
        }


        /**
         * onNext receives the pipe-joined launch string built by getMainJs, and onError signals
         * that the script is empty or missing.
         */
        public interface IParserCallback{
            void onNext(String path);
            void onError();
        }


        public static void getMainJs(IParserCallback callback) {
            if (callback == null) {
                return;
            }
            HmLog.d( "白鹭底座加载");
            String gameCodeVersion = MmkvStore.getInstance().defaultStore().getString("hm_download_game","");
            // With no stored version, neither callback method is invoked.
            if (!TextUtils.isEmpty(gameCodeVersion)){
                    String allFilePath = HmCourseHandler.getHotFixDir();
                    HmLog.e( TAG,"热修复             : "+allFilePath);
                    HmLog.e( TAG,"热修复 gameVersion : "+gameCodeVersion);

                    File gameCodeDir = new File(allFilePath+File.separator+gameCodeVersion);
                    // For version "v3" the script is <base>/v3/v3/main_v3_ansi.js, one level below
                    // gameCodeDir (<base>/v3).
                    String mainFilePath = allFilePath+File.separator+gameCodeVersion
                            +File.separator+gameCodeVersion
                            +File.separator+"main_"+gameCodeVersion+"_ansi.js";
                    HmLog.i( TAG,"startHotFix: "+mainFilePath);
                    File mainFile = new File(mainFilePath);
                    HmLog.i( TAG,"startHotFix: "+mainFile.exists());
                    String mainJsContent = FileIOUtils.readFile2String(
                            mainFilePath,
                            "utf-8"
                    );
                    // Null or empty content ends with onError before the existence check below is
                    // reached.
                    if (TextUtils.isEmpty(mainJsContent)){
                        callback.onError();
                        return;
                    }
                    // The Base64 alphabet has no '|', so the encoded script cannot clash with the
                    // separators below. Android's DEFAULT flag also inserts line breaks.
                    mainJsContent = new String(Base64.encode(mainJsContent.getBytes(),Base64.DEFAULT));

                    if (gameCodeDir.exists() && mainFile.exists()) {
                        String dataJson = "file://"+gameCodeDir.getAbsolutePath()+File.separator+"|"+gameCodeVersion+"|"+mainJsContent+"|"+1;
                        callback.onNext(dataJson);
                    }else {
                        callback.onError();
                    }
            }

        }

        public static String getMp3Path(HmKidsAudioMessage audio){
            //播放本地
            String path = "";
            // getData() is dereferenced without a null check, and any type outside 1–5 leaves path
            // as "".
            String fileName = audio.getData().getFilePath();
            //音乐位置  1正课件  2common公共库  3、5对应游戏文件夹 4对应ui文件夹
            String baseDir;
            switch (audio.getData().getType()){
                case 1:
                    //正课件
                    baseDir = getCourseDir();
                    File audioFile = new File(baseDir + File.separator + fileName);
                    // A name that exists but escapes baseDir through ".." is rejected just like a
                    // missing file.
                    path = audioFile.exists() && isInsideDir(baseDir, audioFile) ? audioFile.getAbsolutePath() : "";
                    break;
                case 2:
                    //common公共库
                    baseDir = getCommonLibDir();
                    audioFile = new File(baseDir + File.separator + fileName);
                    path = audioFile.exists() && isInsideDir(baseDir, audioFile) ? audioFile.getAbsolutePath() : "";
                    break;
                case 3:
                case 5:
                    //对应游戏文件夹
                    baseDir = getGameDir();
                    audioFile = new File(baseDir + File.separator + fileName);
                    path = audioFile.exists() && isInsideDir(baseDir, audioFile) ? audioFile.getAbsolutePath() : "";
                    break;
                case 4:
                    //对应ui文件夹
                    baseDir = getUiDir();
                    audioFile = new File(baseDir + File.separator + fileName);
                    path = audioFile.exists() && isInsideDir(baseDir, audioFile) ? audioFile.getAbsolutePath() : "";
                    break;
            }
            return path;
        }


        /**
         * 将 type 为 1、2、4 的文件地址替换为本地文件地址，本地文件不存在时返回原数据
         */
        public static String parserLocalCourse(String data){
            // Unparseable JSON, missing data or an empty file path all return the input string
            // unchanged.
            HmEgretLoadFile load = HmGsonUtils.jsonToBean(data,HmEgretLoadFile.class);
            if (load == null) {
                return data;
            }
            HmEgretLoadFile.LoadFile egretFile = load.getData();

            if (egretFile == null) {
                return data;
            }

            String fileName = egretFile.getFilePath();
            if (TextUtils.isEmpty(fileName)) {
                return data;
            }

            //2为common  1为正课件  4为ui
            if (2 == egretFile.getType()) {
                //公共资源文件
                HmLog.e( TAG, "parserLocalCourse: 加载lib");
                String libDir = getCommonLibDir();
                // Layout is <dir>/<fileID>/<fileName>, so fileID 12 and name "a.json" give
                // .../common/12/a.json.
                String path = libDir+File.separator+egretFile.getFileID()+File.separator+fileName;
                HmLog.i( TAG, "libPath: " + path);
                File libFile = new File(path);
                if (libFile.exists() && isInsideDir(libDir, libFile)) {
                    HmLog.i( TAG, "parserLocalCourse lib: " + libFile.getAbsolutePath());
                    egretFile.setUrl(HmCourseHandler.getFileUrl(libFile.getAbsolutePath()));
                    return HmGsonUtils.beanToJson(load);
                }else {
                    HmLog.e( TAG, "本地不存在 "+fileName);
                }
            } else if (1 == egretFile.getType()) {
                HmLog.e( TAG, "parserLocalCourse: 主课件");
                //主课件
                String courseDir = getCourseDir();
                File lJson = new File(courseDir + File.separator + egretFile.getFileID() + File.separator + fileName);
                if (lJson.exists() && isInsideDir(courseDir, lJson)) {
                    HmLog.i( TAG, "parserLocalCourse course: " + lJson.getAbsolutePath());
                    egretFile.setUrl(HmCourseHandler.getFileUrl(lJson.getAbsolutePath()));

                    return HmGsonUtils.beanToJson(load);
                }else {
                    HmLog.e( TAG, "本地不存在 "+fileName);
                }
            } else if (4 == egretFile.getType()){
                //ui
                String uiPath = getUiDir();
                // Same <dir>/<fileID>/<fileName> layout as the other branches, written with "/",
                // which is Android's separator.
                File file = new File(uiPath + "/" + egretFile.getFileID() + "/" + fileName);
                if (file.exists() && isInsideDir(uiPath, file)) {
                    HmLog.i("->>HmCourseHandler", "加载ui模块文件：" + file.getAbsolutePath());
                    egretFile.setUrl(HmCourseHandler.getFileUrl(file.getAbsolutePath()));
                    return HmGsonUtils.beanToJson(load);
                }else {
                    HmLog.i("->>HmCourseHandler", "加载ui模块文件不存在：" + file.getAbsolutePath());
                }
            }else {
                egretFile.getType();
            }
            // Misses and unhandled types return the original JSON, so the caller keeps the url it
            // sent.
            return data;
        }
}
