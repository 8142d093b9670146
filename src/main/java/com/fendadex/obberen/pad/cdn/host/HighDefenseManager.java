package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.GlobalState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高防域名: from app_config, the high-defense host of each origin host
 * (high_defense_domain_map_list, entries {"origin host": "high-defense host"}) and the API paths
 * that may switch to it (high_defense_inferface_list). Read once; resetHolders reads again.
 */
public class HighDefenseManager {

    private static Map<String, HostStorage.HostHolder> holders;
    private static List<String> interfaces;

    public static synchronized void resetHolders() {
        holders = null;
        interfaces = null;
    }

    /** The high-defense holder of an origin host when the path may use it, else null. */
    @Nullable
    static synchronized HostStorage.HostHolder getHolder(String host, String path) {
        if (holders == null) {
            load();
        }
        if (!interfaces.isEmpty() && !interfaces.contains(path) && !interfaces.contains(HostFormatter.formatPath(path))) {
            return null;
        }
        return holders.get(HostFormatter.toShortHost(host));
    }

    private static void load() {
        holders = new HashMap<>();
        interfaces = new ArrayList<>();
        AppConfigBean config = GlobalState.getAppConfig();
        AppConfigBean.ModuleConfigBean module = config == null ? null : config.getModule_config();
        if (module == null) {
            return;
        }
        List<String> map = module.getHighDefenseDomainMapList() == null ? null : module.getHighDefenseDomainMapList().getValue();
        if (map != null) {
            for (String entry : map) {
                try {
                    JSONObject object = new JSONObject(entry);
                    for (int i = 0; object.names() != null && i < object.names().length(); i++) {
                        String origin = object.names().getString(i);
                        holders.put(HostFormatter.toShortHost(origin), new HostStorage.HostHolder(HostFormatter.formatHost(origin),
                                Collections.singletonList(HostFormatter.formatHost(object.getString(origin)))));
                    }
                } catch (JSONException ignored) {
                    // an entry that is not a JSON object maps nothing
                }
            }
        }
        List<String> paths = module.getHighDefenseInterfaceList() == null ? null : module.getHighDefenseInterfaceList().getValue();
        if (paths != null) {
            interfaces.addAll(paths);
        }
    }
}
