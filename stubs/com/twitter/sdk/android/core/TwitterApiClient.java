// Stand-in for Twitter Kit's TwitterApiClient: verify_credentials answers with the signed-in user.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.models.User;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final AccountService accountService = new AccountService();

    public AccountService getAccountService() {
        return accountService;
    }

    public static class AccountService {
        /**
         * No network request is made and the flags are ignored: the answer is built from the
         * stored session with only the user id filled in, or is a 401 when there is none.
         */
        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return new VerifyCall();
        }
    }

    static class VerifyCall implements Call<User> {
        private boolean executed, canceled;

        @Override
        public Response<User> execute() throws IOException {
            executed = true;
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            return session != null ? Response.success(new User(session.getUserId()))
                    : Response.<User>error(401, ResponseBody.create(MediaType.parse("application/json"), "{}"));
        }

        @Override
        public void enqueue(final retrofit2.Callback<User> callback) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (canceled) return;
                try {
                    callback.onResponse(this, execute());
                } catch (IOException e) {
                    callback.onFailure(this, e);
                }
            });
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
