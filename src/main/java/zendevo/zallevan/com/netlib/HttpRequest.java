/*
 * Builds the IHttpService implementation from Retrofit against the server URL string resource, on
 * an OkHttp client made from the given or a default builder, with every callback posted through
 * one shared main-looper Handler.
 */
package zendevo.zallevan.com.netlib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.netlib.interfaces.IHttpService;

public class HttpRequest {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IHttpService getRetrofit() {
        return getRetrofit(new OkHttpClient.Builder());
    }

    /**
     * Each call builds a new client and Retrofit instance, so changes made to the builder after
     * the call do not reach the returned service.
     */
    public static IHttpService getRetrofit(OkHttpClient.Builder builder) {
        // Callbacks are posted to the main thread, where the screens touch their views.
        return new Retrofit.Builder()
                .baseUrl(AppDelegate.getAppContext().getString(R.string.server_url))
                .client(builder.build())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(IHttpService.class);
    }
}
