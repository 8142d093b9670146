/*
 * Removes credential fields from JSON text and decides whether cache keys, bridge requests and API
 * paths count as private. Three fixed lists in nested classes drive these checks, and each list is
 * filled once when its class is loaded. Every check except maskSensitive returns false in debug
 * builds, because each one starts by asking isReleaseBuild. maskSensitive runs maskField once for
 * each token key found in the text.
 */
package com.fendadex.obberen.pad.helper2.bridge;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SensitiveDataFilter {
    /**
     * Credential field names. containsSensitive and maskSensitive match them as case-sensitive
     * substrings, so a longer name that contains one of them also counts.
     */
    private static class TokenKeys {
        private final static List<String> KEYS = new ArrayList<>();

        static {
            // authorization token
            KEYS.add("klzz_ol_home_token");
            KEYS.add("authorization");
            KEYS.add("klzz_ol_home_auth"); // auth
            KEYS.add("X-USER-TOKEN");
        }
    }

    /**
     * Cache keys compared by exact equality through List.contains.
     */
    private static class CacheKeys {
        private final static List<String> KEYS = new ArrayList<>();

        static {
            KEYS.add("accounts_info");
            KEYS.add("user_info"); // 用户信息
            KEYS.add("klzz_cookie"); // cookie
            KEYS.add("cookie_info"); // cookie
            KEYS.add("main_english_data");
            KEYS.add("updateAuthorIzation"); //authorization
        }
    }

    /**
     * Paths compared by exact string equality, so a path with a query string or a different prefix
     * does not match.
     */
    private static class AuthApiPaths {
        private final static List<String> PATHS = new ArrayList<>();

        static {
            PATHS.add("/api_index.php/index/account/login");
            PATHS.add("/api_index.php/index/my/info");
            PATHS.add("/api_index.php/index/sms/sends");
            PATHS.add("/api_index.php/index/sms/sendCode");
            PATHS.add("/api_index.php/index/account/register");
            PATHS.add("/api_index.php/index/publics/findPassword");
            PATHS.add("/api_index.php/index/my/editPassword");
            PATHS.add("/api_index.php/index/my/editInfo");
        }
    }

    /**
     * 过滤
     */
    public static String maskSensitive(String json) {
        // A null input is returned as is. Unlike the other checks, masking runs in debug builds
        // too.
        if (json != null) {
            try {
                // Each key is masked in two quoted forms: plain JSON, and JSON that is embedded as
                // an escaped string inside another JSON value.
                for (String key : TokenKeys.KEYS) {
                    if (json.contains(key)) {
                        json = maskField(json, "\"" + key + "\"");// 匹配正常json
                        // The Java literal "\\\"" is a backslash followed by a quote, so for the
                        // key authorization the text matched is \"authorization\".
                        json = maskField(json, "\\\"" + key + "\\\"");// 匹配jsonEscaper转json
                    }
                }
            } catch (Exception e) {
                // Because json is reassigned after each maskField call, whatever masking finished
                // before the exception is kept in the returned text.
                LogUtil.logNativeVerbose("替换敏感字段出错");
            }
        }
        return json;
    }

    /**
     * Cuts from the first occurrence of key up to the next comma or closing brace, whichever comes
     * first. Example: {"a":1,"authorization":"x","b":2} loses "authorization":"x", and
     * {"a":1,"b":2} is left. If both delimiters are missing, only the key text itself is removed.
     */
    private static String maskField(String json, String key) {
        if (StringUtils.isEmpty(json) || !json.contains(key)) {
            return json;
        }
        int indexOf = json.indexOf(key);
        if (indexOf == -1) {
            return json;
        }
        // 从 key 开始截取, 找到该字段的结尾
        String tail = json.substring(indexOf);
        int indexAComma = tail.indexOf(",");
        int indexACourse = tail.indexOf("}");
        String toReplace = key;
        if (indexAComma != -1 || indexACourse != -1) {
            if (indexAComma != -1 && (indexACourse == -1 || indexAComma < indexACourse)) {
                toReplace = tail.substring(0, indexAComma);
            } else {
                toReplace = tail.substring(0, indexACourse);
            }
        }
        // replaceAll reads its pattern as a regex, so the text is quoted to match it literally,
        // backslashes in escaped JSON included.
        toReplace = Pattern.quote(toReplace);
        // The field is removed with its trailing comma first, then with its leading comma, then
        // bare, and every occurrence is removed. Example: for {"a":1,"authorization":"x"} no comma
        // follows the field, so toReplace is "authorization":"x". The first pattern finds nothing,
        // and the second removes ,"authorization":"x" to leave {"a":1}.
        return json.replaceAll(toReplace + ",", "").replaceAll("," + toReplace, "").replaceAll(toReplace, "");
    }

    /**
     * 当前打包环境是否是 release
     */
    public static boolean isReleaseBuild() {
        return !KLConfigs.isDebug();
    }

    /**
     * 是否包含敏感字段
     */
    public static boolean containsSensitive(String json) {
        // Empty or null text counts as not sensitive.
        if (StringUtils.isEmpty(json)) {
            return false;
        }
        if (!isReleaseBuild()) {
            return false;
        }
        // 关键字段, 是否包含 token authorization, 包含则认为敏感返回true
        for (String key : TokenKeys.KEYS) {
            if (json.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * cache key 是否是私有的, 如果是, 则对外应该不可见,
     */
    public static boolean isCacheKeyPrivate(String key) {
        // Outside release builds, no cache key is treated as private.
        if (!isReleaseBuild()) {
            return false;
        }
        return CacheKeys.KEYS.contains(key);
    }

    /**
     * Only two bridge actions can be masked: requestData, when its data.path is an auth API path,
     * and requestOpenView, when its data.module is "new_login". Every other action returns false.
     */
    public static boolean shouldMaskRequest(String action, JsonObject options) {
        if (!isReleaseBuild()) {
            return false;
        }
        if ("requestData".equals(action)) {
            JsonObject data = JsonUtils.getJsonObject(options, "data");
            String path = JsonUtils.getString(data, "path");
            return isAuthApi(path);
        }
        if ("requestOpenView".equals(action)) {
            JsonObject data = JsonUtils.getJsonObject(options, "data");
            if (data.isJsonObject()) {
                String module = JsonUtils.getString(data, "module");
                return "new_login".equals(module);
            }
        }
        return false;
    }

    /**
     * 请求的 path 是否和 token 相关
     */
    public static boolean isAuthApi(String path) {
        if (!isReleaseBuild()) {
            return false;
        }
        return AuthApiPaths.PATHS.contains(path);
    }

}
