package com.fendadex.obberen.pad.cdn.host;

import static org.junit.Assert.assertEquals;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.ADBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.HttpException;

/**
 * The retry chain of the app's client (RetryInterceptor in ApiFactory) over the CDN hosts app_config
 * lists (CdnManager, as the splash applies the config). The backend stand-in setting sends every host
 * to one local server, which tells them apart by the X-Origin-Host header the setting adds.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryChainTest {
    private HttpServer server;
    /**
     * Hosts without an entry answer 200; each test puts an error status only for the hosts that
     * must fail.
     */
    private final Map<String, Integer> statusByHost = new ConcurrentHashMap<>();
    /**
     * Copy-on-write because the handler thread appends while the test thread later reads the list.
     */
    private final List<String> hostsAsked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // String.valueOf turns a missing header into the text null, so the map lookup below
            // falls back to 200 instead of receiving a null key.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("X-Origin-Host"));
            hostsAsked.add(host);
            int status = statusByHost.getOrDefault(host, 200);
            // The same body goes out whatever status was chosen for the host.
            byte[] body = ("{\"code\":200,\"msg\":\"success\",\"data\":{\"bootAd\":{\"title\":\"" + host + "\"}},\"time\":1700000000}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ServiceHosts.setStandIn("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        CdnManager.disable();
        server.stop(0);
    }

    @Test
    public void aServerErrorOnTheBestCdnHostMovesTheCallToTheNextOne() {
        cdnHostsOfTheEduHost("https://cdn-a.test", "https://cdn-b.test");
        // cdn-a is first in the list and fails with 503, so the answer must come from cdn-b, each
        // host asked once in that order.
        statusByHost.put("cdn-a.test", 503);

        HttpResponse<ADBean> answer = ApiService.getInstance().getBaseApi().getAdData(1).blockingFirst();

        assertEquals("cdn-b.test", answer.getData().getBootAd().getTitle());
        assertEquals(Arrays.asList("cdn-a.test", "cdn-b.test"), hostsAsked);
    }

    @Test
    public void whenEveryCdnHostFailsTheCallerGetsTheServerErrorAfterOneTryEach() {
        cdnHostsOfTheEduHost("https://cdn-a.test", "https://cdn-b.test");
        statusByHost.put("cdn-a.test", 502);
        statusByHost.put("cdn-b.test", 503);
        // With both hosts failing, the caller is expected to get retrofit's HttpException with the
        // last host's status, 503 from cdn-b, after one request to each host.
        try {
            ApiService.getInstance().getBaseApi().getAdData(1).blockingFirst();
            org.junit.Assert.fail("no error");
        } catch (HttpException e) {
            assertEquals(503, e.code());
        }
        assertEquals(Arrays.asList("cdn-a.test", "cdn-b.test"), hostsAsked);
    }

    /** app_config with cdn_enable on and CDN hosts for the edu host, applied as the splash does. */
    private static void cdnHostsOfTheEduHost(String... hosts) {
        // Only the enable flag and the edu list are set; the order given is the order the tests
        // above expect hosts to be asked.
        AppConfigBean.ListValueConfig edu = new AppConfigBean.ListValueConfig();
        edu.setValue(Arrays.asList(hosts));
        AppConfigBean.ModuleConfigBean module = new AppConfigBean.ModuleConfigBean();
        module.setCdn_enable(new AppConfigBean.IntValueConfig(1));
        module.setCdn_edu(edu);
        AppConfigBean config = new AppConfigBean();
        config.setModule_config(module);
        CdnManager.init(config);
    }
}
