/*
 * Builds version strings from build info embedded in the class and from the environment setting.
 * extractBuildVersion decodes an embedded Base64 block into text, parses it as Java properties,
 * and copies git.commit, git.branch and build.date into an HmBuildVersion. Missing keys keep their
 * defaults. getInternalVersion joins, with dots, the version taken from a fixed config URL, an
 * environment name from HmEnvironment.getEnv(), and the build date.
 */
package com.hm.kids.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HmVersionUtil {

    private static final String TAG = "HmVersionUtil>>>";

    /**
     * Holds the three build fields; each keeps its default whenever decoding or parsing fails or a
     * key is absent.
     */
    public static class HmBuildVersion {
        private String gitCommit = "unknown";

        private String gitBranch = "unknown";

        private String buildDate = "1970.1.1 00:00";

        public String getBuildDate() {
            return buildDate;
        }

        public String getGitBranch() {
            return gitBranch;
        }

        public String getGitCommit() {
            return gitCommit;
        }

        public void setBuildDate(String buildDate) {
            this.buildDate = buildDate;
        }

        public void setGitBranch(String gitBranch) {
            this.gitBranch = gitBranch;
        }

        public void setGitCommit(String gitCommit) {
            this.gitCommit = gitCommit;
        }
    }

    /**
     * 读取编译版本信息
     *
     * @return 编译版本信息
     */
    public static HmBuildVersion extractBuildVersion() {
        // The decoded bytes are read below as properties text; the constant is decoded again on
        // every call.
        byte[] bytes = Base64.decode("YnVpbGQuZGF0ZT0yMDIyLTEwLTExIDE2OjQzCmdpdC5icmFuY2g9cmVsZWFzZS9nb29nbGVfMS4wLjUKZ2l0LmNvbW1pdD1hZmFkYTc3MDM0NDdkYWZhNGE2ZmRkMmFmMzY5YzkxYTk2NTY4NjEy", Base64.NO_WRAP);
        String content = "";
        try {
            // UTF-8 is a standard charset on every Java platform, so the GBK fallback runs only if
            // this lookup throws. If both throw, content stays empty and every field keeps its
            // default.
            content = new String(bytes, Charset.forName("UTF-8"));
        } catch (Exception e) {
            try {
                content = new String(bytes, Charset.forName("GBK"));
            } catch (Exception e2) {
                HmLog.e(TAG, e2);
            }
        }

        HmBuildVersion buildVersion = new HmBuildVersion();
        Properties props = new Properties();
        try {
            // Properties.load reads key=value lines. If it throws IOException the setters are
            // skipped, and the defaults remain.
            props.load(new StringReader(content));
            String commit = props.getProperty("git.commit", "unknown");
            String branch = props.getProperty("git.branch", "unknown");
            String date = props.getProperty("build.date", "1970.1.1 00:00");
            buildVersion.setBuildDate(date);
            buildVersion.setGitBranch(branch);
            buildVersion.setGitCommit(commit);
        } catch (IOException e) {
            HmLog.e(TAG, e);
        }

        return buildVersion;
    }


    /**
     * 获取课程版本号
     */
    private static String getCourseVersion() {
        String newConfigUrl = "https://oss.cdn.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/version[1.5.0].json";
        Pattern pattern = Pattern.compile("/version\\[([.\\d]+)\\]\\.json");
        Matcher matcher = pattern.matcher(newConfigUrl);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "unknown";
        }
    }

    /**
     * 获取当前环境
     */
    private static String getEnvText() {
        // Values 0, 1 and 2 map to dev, uat and pro; any other value gives unknown.
        int env = HmEnvironment.getEnv();
        if (1 == env) {
            return "uat";
        } else if (0 == env) {
            return "dev";
        } else if (2 == env) {
            return "pro";
        } else {
            return "unknown";
        }
    }

    /**
     * 获取内部版本信息
     */
    public static String getInternalVersion() {
        String version = getCourseVersion();
        // For course version 2.3 and env 0 this yields 2.3.dev, then a dot and the value
        // getShortCommit returns.
        version += ("." + getEnvText());
        version += ("." + getShortCommit());

        return version;
    }

    /**
     * 获取编译日期（取自编译版本信息）
     */
    private static String getShortCommit() {
        // Each call decodes and parses the embedded block again, then returns its build.date
        // value, or 1970.1.1 00:00 when that key is absent.
        HmBuildVersion buildVersion = HmVersionUtil.extractBuildVersion();
        return buildVersion.getBuildDate();
    }
}
