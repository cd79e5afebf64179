/*
 * Points a UserService at a loopback HttpServer that records what the app's own OkHttpClient
 * actually puts on the wire. The handler stores the Content-Type and the raw body in a shared
 * two-slot array. It answers with a fixed response envelope whose name field is percent-escaped.
 * The assertions then check that the body is a JSON object holding exactly the two form fields
 * with their values unchanged. They also check that the name in the parsed response arrives
 * decoded.
 */
package com.telridex.tjxapp.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telridex.tjxapp.TestBackend;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.network.service.UserService;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's client turns a form post into a JSON object of strings, and URL-decodes the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FormToJsonTest {

    @Test
    public void formPostGoesAsJson() throws Exception {
        TestBackend.start(); // before RetrofitUtils is first made, as in every test that uses it
        // Slot 0 holds the request's Content-Type and slot 1 its body. An array is used so the
        // handler lambda can write to it. The values are read only after the blocking call below
        // has returned.
        final String[] seen = new String[2];
        // Port 0 lets the system pick a free port. A backlog of 0 means the system default.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            // Reads the body byte by byte until read() returns -1 at its end.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            seen[0] = ex.getRequestHeaders().getFirst("Content-Type");
            seen[1] = new String(body.toByteArray(), StandardCharsets.UTF_8);
            byte[] answer = "{\"code\":200,\"message\":\"ok\",\"content\":{\"realName\":\"%E5%BC%A0%E4%B8%89\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            // Giving the exact length sends a fixed-length body, so the client knows where the
            // answer ends.
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        recorder.start();
        try {
            // Only the HTTP client comes from RetrofitUtils. The base URL and converters are set
            // here, so what is tested is the client's handling of the request and response.
            UserService service = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + recorder.getAddress().getPort() + "/api/")
                    .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(RetrofitUtils.getInstance().getOkHttpClient())
                    .build().create(UserService.class);
            // The password holds '+', a space and '&', which form encoding would escape. Reading
            // it back verbatim from the JSON proves the value was not form-encoded.
            // toBlocking().first() waits for the single response.
            BaseResponse<User> response = service.login("13800000000", "a+b c&d").toBlocking().first();

            // The header itself is the failure message. startsWith lets a charset suffix pass.
            assertTrue(seen[0], seen[0].startsWith("application/json"));
            JsonObject sent = new JsonParser().parse(seen[1]).getAsJsonObject();
            // Exactly two members, so no extra field was added to the body.
            assertEquals(2, sent.size());
            assertEquals("13800000000", sent.get("mobile").getAsString());
            assertEquals("a+b c&d", sent.get("password").getAsString());
            assertEquals("张三", response.getContent().getRealName());
        } finally {
            // Runs even when an assertion fails, so the server is shut down. 0 means it does not
            // wait for open exchanges.
            recorder.stop(0);
        }
    }
}
