/*
 * Runs one of three actions chosen by kind, reading its inputs from four untyped fields whose
 * meaning depends on kind. Kind 0 signs in with a password: it posts a form to /login_process and
 * accepts the reply only with status "valid" and a non-empty token. It then calls /touchSession,
 * stores url, user and the encoded token in SharedPreferences and caches the client on the
 * session. Kind 1 rebuilds a slider range when its ends change, and any other kind submits three
 * text states and then clears the last one.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Base64;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class SignInTask implements Function0 {
    public final byte kind;
    /**
     * Field roles depend on kind. Kind 0 uses user, server, password and store as the user name,
     * URL, password and session. Kind 1 uses user and server as the new start and end, password as
     * the slider state and store as its parameters. Otherwise user is the submitter and password,
     * server and store are the three states in order.
     */
    public Object user;
    public Object server;
    public Object password;
    public Object store;

    public SignInTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Every failure propagates unchanged out of invoke.
        try {
            switch (kind) {
                case 0: {
                    String user = (String) this.user;
                    HttpUrl url = (HttpUrl) server;
                    String password = (String) this.password;
                    BookingSession store = (BookingSession) this.store;
                    // Only whether a password was given is logged.
                    Logger.INSTANCE.log('I', "Booker",
                            "sign in as " + user + " at " + url + ", password "
                                    + (password.length() == 0 ? "empty" : "given"),
                            null);
                    ApiClient client = (ApiClient) store.client.create(url);
                    OkHttpClient policy = client.callPolicy;
                    SessionCookies mutex = client.cookies;
                    // Cookies are cleared first so the attempt starts without cookies from earlier
                    // requests.
                    mutex.reset();
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("userid", user);
                    Base64.Encoder encoder = Base64.getEncoder();
                    byte[] passwordBytes = password.getBytes(Charsets.UTF_8);
                    // The password is sent as the Base64 of its UTF-8 bytes, so "abc" becomes
                    // "YWJj".
                    builder.add("password", encoder.encodeToString(passwordBytes));
                    builder.add("rememberlogin", "remember");
                    builder.add("passwordmode", "2");
                    builder.add("format", "json");
                    FormBody form = builder.build();
                    Request.Builder requestBuilder = new Request.Builder();
                    HttpUrl baseUrl = client.baseUrl;
                    // resolve with a leading slash replaces the whole path of baseUrl, so any path
                    // already on it is dropped.
                    HttpUrl endpoint = baseUrl.resolve("/login_process");
                    requestBuilder.url(endpoint);
                    requestBuilder.method("POST", form);
                    String body = (String) ApiClient.execute(
                            requestBuilder.build(),
                            policy,
                            new ResponseHandler((byte) 3));
                    String token = null;
                    if (body != null) {
                        LoginResponse response = (LoginResponse) ApiClient.json
                                .decodeFromString(LoginResponse.Companion.serializer(), body);
                        // A token counts only when the body decodes, its status is exactly "valid"
                        // and the token is non-empty. Anything else, including a null body, leaves
                        // token null.
                        if (response != null && response.token != null
                                && Intrinsics.areEqual(response.status, "valid")
                                && response.token.length() > 0) {
                            token = response.token;
                        }
                    }
                    if (token == null) {
                        Logger.INSTANCE.log('W', "Client",
                                "password login rejected for " + user, null);
                        // Cookies are cleared again so a rejected attempt leaves none behind
                        // before LoginException is thrown.
                        mutex.reset();
                        throw new LoginException();
                    }
                    Logger.INSTANCE.log('I', "Client",
                            "password login ok for " + user + ", new token "
                                    + Codec.mask(token),
                            null);
                    // Passing the current time in milliseconds as the _ parameter makes each
                    // request URL distinct.
                    HttpUrl.Builder sessionBuilder = baseUrl.resolve("/touchSession").newBuilder();
                    sessionBuilder.addQueryParameter("format", "json");
                    sessionBuilder.addQueryParameter("_", String.valueOf(System.currentTimeMillis()));
                    // The touchSession response goes to its own ResponseHandler and is not read
                    // here.
                    ApiClient.execute(
                            client.buildGet(sessionBuilder.build()),
                            policy,
                            new ResponseHandler((byte) 5));
                    // commit writes the preferences synchronously, before the session fields are
                    // updated.
                    SharedPreferences sharedPreferences = (SharedPreferences) store.tokenStore.value;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("url", url.toString());
                    editor.putString("user", user);
                    editor.putString("token", PreferenceStore.encodeToken(token));
                    editor.commit();
                    // cachedUser receives the URL string, not the user name.
                    store.cachedSession = client;
                    store.cachedUser = url.toString();
                    String maskedToken = Codec.mask(token);
                    Logger.INSTANCE.log('I', "Booker",
                            Strings.appendAll(new StringBuilder("signed in as ").append(user).append(" at ")
                                    .append(url).append(", token "), maskedToken, " stored"),
                            null);
                    break;
                }
                case 1: {
                    Float f = (Float) this.user;
                    SliderState state = (SliderState) this.password;
                    Float f2 = (Float) server;
                    SliderParams sliderParams = (SliderParams) this.store;
                    // Float.equals compares values, so the range is rebuilt and flagged only when
                    // start or end actually changed. Equal ends leave the state untouched.
                    if (!f.equals(state.start) || !f2.equals(state.end)) {
                        state.start = f;
                        state.end = f2;
                        state.range = new SliderRange(sliderParams, state.bounds, f, f2, null);
                        state.signals.changed.setValue(Boolean.TRUE);
                        state.settled = false;
                        state.dirty = true;
                        break;
                    }
                    break;
                }
                default: {
                    Submitter submitter = (Submitter) this.user;
                    MutableState phone = (MutableState) this.password;
                    MutableState password = (MutableState) server;
                    MutableState emoji = (MutableState) this.store;
                    submitter.submit((String) phone.getValue(), (String) password.getValue(),
                            (String) emoji.getValue());
                    // Only the third state is cleared after submit; the first two keep their
                    // values.
                    emoji.setValue("");
                    break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so this throw only ends the path and never runs.
            throw sneakyThrow(thrown);
        }
        return unit;
    }

    // Rethrows checked exceptions unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
