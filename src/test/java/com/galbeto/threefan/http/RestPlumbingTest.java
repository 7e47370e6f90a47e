/*
 * Tests the HTTP layer below the screens. Two tests point a Retrofit client built with the app's
 * CustomConverterFactory at a MockWebServer that answers with HTML. They then check, through
 * CustomCallBack subclasses, which outcome is reached and how often onFinish runs. run() enqueues
 * a call and, through TestUsers.waitFor, keeps idling the main looper until an outcome is
 * recorded. The third test takes a token through RestClient against the test backend. It
 * recomputes the MD5 signature from the Timestamp header actually sent and compares it with both
 * RestClient.getRequestSignature and the Signature header.
 */
package com.galbeto.threefan.http;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.config.HttpConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/** A body the converter can't read reaches CustomCallBack's onFailure, and its onFinish once; the token request's signature, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class RestPlumbingTest {

    /** Records which of CustomCallBack's outcomes a call reached. */
    private static class Outcome<T extends BaseBean> extends CustomCallBack<T> {
        /**
         * Stays null until one of the three callbacks runs; run() polls for it to become non-null.
         */
        String result;

        @Override
        public void onSuccess(Call<T> call, T response) {
            result = "success";
        }

        @Override
        public void onError(BaseBean baseBean) {
            result = "error";
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            result = "failure";
        }
    }

    private static <T extends BaseBean> Outcome<T> run(Call<T> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.enqueue(outcome);
        TestUsers.waitFor(() -> outcome.result != null);
        return outcome;
    }

    @Test
    public void bodyThatIsNotJsonGoesToOnFailure() throws Exception {
        // A body that is not JSON: the converter gives null, which CustomCallBack hands to onFailure.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("<html>Bad gateway</html>"));
            Probe probe = new Retrofit.Builder().baseUrl(server.url("/"))
                    .addConverterFactory(CustomConverterFactory.create()).build().create(Probe.class);
            assertEquals("failure", run(probe.get()).result);
        }
    }

    @Test
    public void bodyThatIsNotJsonFinishesOnce() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("<html>Bad gateway</html>"));
            // Answered on the main thread, as the app's client answers: the whole answer is handled in one pass.
            Probe probe = new Retrofit.Builder().baseUrl(server.url("/")).callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(CustomConverterFactory.create()).build().create(Probe.class);
            AtomicInteger finishes = new AtomicInteger();
            probe.get().enqueue(new CustomCallBack<BaseBean>() {
                @Override
                public void onSuccess(Call<BaseBean> call, BaseBean response) {
                }

                @Override
                public void onError(BaseBean baseBean) {
                }

                @Override
                public void onFinish(Call<BaseBean> call) {
                    finishes.incrementAndGet();
                }
            });
            // waitFor idles the main looper completely before each check, so a second onFinish
            // posted while the same answer is handled would already be counted when the equality
            // is asserted.
            TestUsers.waitFor(() -> finishes.get() > 0);
            assertEquals(1, finishes.get());
        }
    }

    interface Probe {
        /**
         * MockWebServer answers any path with the next enqueued response, so the path only has to
         * be valid; BaseBean is the result type CustomCallBack accepts.
         */
        @GET("v1/anything")
        Call<BaseBean> get();
    }

    @Test
    public void tokenRequestIsSignedWithTheDocumentedString() throws Exception {
        TestUsers.auth();
        // The backend's recorded copy of the token request, so the headers below are the ones the
        // client actually sent.
        RecordedRequest token = TestThreeFanApp.backend.lastRequest("v1/oauth/token");
        String ts = token.getHeader("Timestamp");
        // The signature is MD5 over timestamp, app id, nonce, secret and timestamp again, written
        // as 32 lowercase hex digits. %032x restores the leading zeros that BigInteger's value
        // drops.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
                (ts + HttpConstant.APP_ID + "4234" + HttpConstant.APP_SECRET + ts).getBytes(StandardCharsets.UTF_8))));
        // Comparing both the helper and the header shows that the client sends what the helper
        // computes for that timestamp.
        assertEquals(expected, RestClient.getRequestSignature(ts));
        assertEquals(expected, token.getHeader("Signature"));
        assertEquals("4234", token.getHeader("Nonce"));
    }
}
