/*
 * Runs the app's user-info request against a local HTTP server and checks what the caller
 * receives. The server's body is whatever the test last put in answer. A success code yields the
 * parsed bean, while a failing code or an unreadable body yields an ApiException subtype. setUp
 * starts the server on a free loopback port and points ServiceHosts at it; tearDown stops it after
 * each test.
 */
package com.fendadex.obberen.pad.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The servers' answers as the app's client (ApiFactory, HttpResponseConverterFactory) hands them to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ResponseConverterTest {
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread; volatile makes each new
     * answer visible to the next request.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the host URL;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // An empty body gives length -1, which tells the server no body follows; a length of 0
            // would instead mean a chunked body of unknown length.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ServiceHosts.setStandIn("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aSuccessAnswerIsParsedIntoTheBean() {
        answer = "{\"code\":200,\"msg\":\"success\",\"data\":{\"id\":7,\"name\":\"Ann\"},\"time\":1700000000}";
        HttpResponse<MyInfoBean> response = userInfo();
        assertTrue(response.isSuccess());
        assertEquals("Ann", response.getData().getName());

        // a success that carries no data is still a success (the converter builds its answer)
        answer = "{\"code\":200,\"msg\":\"success\",\"time\":1700000000}";
        assertTrue(userInfo().isSuccess());
    }

    @Test
    public void aFailingCodeBecomesAnApiExceptionWithItsCodeAndMessage() {
        answer = "{\"code\":40002,\"msg\":\"wrong password\",\"time\":1700000000}";
        ApiErrors.ApiException e = failure();
        assertTrue(e instanceof ApiExceptionHandler.UnknownApiException);
        assertEquals(40002, e.code);
        assertEquals("wrong password", e.getMessage());

        // login expired (401) is one of the codes handled apart: not an unknown error
        answer = "{\"code\":401,\"msg\":\"login expired\",\"time\":1700000000}";
        e = failure();
        assertTrue(e instanceof ApiErrors.ResponseException);
        assertFalse(e instanceof ApiExceptionHandler.UnknownApiException);
        assertEquals(401, e.code);
    }

    @Test
    public void aBodyThatIsNoAnswerBecomesAResponseExceptionWithCodeZero() {
        answer = "<html>bad gateway</html>";
        ApiErrors.ApiException e = failure();
        assertTrue(e instanceof ApiErrors.ResponseException);
        assertEquals(0, e.code);
        // The raw body is kept on the exception, so the caller still has what the server actually
        // sent.
        assertEquals(answer, e.errorBody);

        answer = "";
        e = failure();
        assertTrue(e instanceof ApiErrors.ResponseException);
        assertEquals(0, e.code);
    }

    private static HttpResponse<MyInfoBean> userInfo() {
        // blockingFirst waits on the calling thread for the first emission, so the test gets
        // either the result or the thrown error directly.
        return ApiService.getInstance().getAicApi().getUserInfo().blockingFirst();
    }

    /**
     * Returns the ApiException the request throws; catching it here compiles only because
     * ApiException is unchecked. If nothing is thrown, fail ends the test, so the null return is
     * never reached.
     */
    private static ApiErrors.ApiException failure() {
        try {
            userInfo();
        } catch (ApiErrors.ApiException e) {
            return e;
        }
        fail("no error");
        return null;
    }
}
