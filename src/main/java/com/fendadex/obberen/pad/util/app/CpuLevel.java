/*
 * Rates device performance as 0, 1 or 2 from total RAM and currently available RAM, and caches the
 * result in a static field so the files are read only once. CPU frequencies read from sysfs are
 * only logged and do not affect the level. Each reader returns 0 when its file cannot be read.
 * readMaxCpuFreq falls back to the current frequency when the max-frequency file is missing.
 */
package com.fendadex.obberen.pad.util.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CpuLevel {
    /**
     * -1 means not yet computed. After the first call it holds the clamped level from 0 to 2.
     */
    private static int cachedLevel = -1;

    /**
     * 获取CPU当前频率
     */
    public static int readCurCpuFreq() {
        int freq = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            try {
                fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");

                bufferedReader = new BufferedReader(fileReader);
                // The cpufreq sysfs files hold one integer, in kHz.
                freq = Integer.parseInt(bufferedReader.readLine().trim());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }finally {
            if(fileReader != null){
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return freq;
    }

    /**
     * 获取CPU最大频率
     */
    public static int readMaxCpuFreq() {
        int freq = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            try {
                fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

                bufferedReader = new BufferedReader(fileReader);
                freq = Integer.parseInt(bufferedReader.readLine().trim());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Only a missing file triggers the fallback; other IO errors leave 0.
                freq = readCurCpuFreq();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }finally {
            if(fileReader != null){
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return freq;
    }

    /**
     * 获取设配性能等级
     *
     * 从1-2等级越高性能越好 0为性能差
     */
    public static int getPerformanceLevel() {

        //返回: 1 低配设备 2 高配设备
        if (cachedLevel != -1){
            return cachedLevel;
        }
        double total = getTotalMemoryGb();
        // Maps total GB linearly so that 1 GB or less scores 0 and 6 GB scores 2. For example, 4
        // GB gives (3/5)*2 = 1.2. A failed read (0) scores the full 2, and values above 6 GB go
        // past 2 until clamped.
        double totalC =  (total != 0)? ((total -1<=0)?0:(total -1) * 1.0 / (5)) * 2 : 2;

        double available = getAvailableMemoryGb();
        // Available memory scores 0 at 0.4 GB or less and reaches 2 at 1.2 GB. For example, 0.8 GB
        // gives (0.4/0.8)*2 = 1.0. A reading of 0 also scores 2.
        double availableC = (available != 0)? ((available -0.4<=0)?0:(available -0.4) * 1.0 / (1.4 - 0.6)) * 2 : 2;

        LogUtil.logNativeInfo("CPU频率:" + " cur:" + CpuLevel.readCurCpuFreq() + " max:" + CpuLevel.readMaxCpuFreq());

        // Available memory weighs 0.7 and total memory 0.3. Continuing the examples, 1.2*0.3 +
        // 1.0*0.7 = 1.06, which rounds to 1.
        int result = (int) (Math.round(totalC * 0.3 + availableC * 0.7));

        // Either score can exceed 2, so the weighted result is clamped into the documented range.
        if(result > 2){
            result = 2;
        }else if(result < 0){
            result = 0;
        }
        LogUtil.logNativeInfo("总内存:" + total + "可用内存:" + available + "性能等级:" + result );
        cachedLevel = result;
        return result;
    }

    /**
     * 获得当前空闲内存数
     *
     * @return Gb
     */
    public static double getAvailableMemoryGb() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts the byte count from ActivityManager into GB using 1024³.
        return mi.availMem * 1.0 / (1024*1024*1024);
    }

    /**
     * 获取总内存
     *
     * @return Gb
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static double getTotalMemoryGb() {
        long mTotal = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            try {

                fileReader = new FileReader("proc/meminfo");

                bufferedReader = new BufferedReader(fileReader);
                String content = bufferedReader.readLine();


                // Only the first meminfo line (MemTotal, in kB) is read, and every digit on it is
                // kept. "MemTotal: 4194304 kB" becomes 4194304.
                char[] c = content.toCharArray();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < c.length; i++) {
                    if (c[i] >= '0' && c[i] <= '9') {
                        buffer.append(c[i]);
                    }
                }

                mTotal = Long.parseLong(buffer.toString());

                // kB times 1024 gives bytes, which are then divided by 1024³. 4194304 kB gives
                // 4.0.
                return mTotal * 1024f /1024f/1024f/1024f ;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }finally {
            if(fileReader != null && bufferedReader != null){
                try {
                    fileReader.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception. getPerformanceLevel treats 0 as the highest memory
        // score.
        return 0;
    }
}
