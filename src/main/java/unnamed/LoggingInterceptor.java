/*
 * Logs each HTTP request and its response through an OkHttp chain to the Logger under tag Http,
 * then returns the response unchanged. Request lines hold the method, the path with its query, the
 * host, the port and headers formatted by FormatAction. The body appears as none, as form
 * parameters joined with &, or as UTF-8 text with TOKEN_PATTERN matches rewritten by
 * ReplaceAction. Response lines add the status, the elapsed milliseconds and up to 4000 characters
 * of a peeked copy of the body, and any throwable is rethrown through sneakyThrow.
 */
package unnamed;

import java.io.EOFException;
import java.lang.invoke.VarHandle;
import java.util.Collections;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public final class LoggingInterceptor implements Interceptor {
    public static final Set SENSITIVE_KEYS;
    /**
     * Matches JSON string fields named login-token, password or token; group 2 is the quoted
     * value.
     */
    public static final Regex TOKEN_PATTERN = new Regex("\"(login-token|password|token)\"\\s*:\\s*\"([^\"]*)\"");

    static {
        Set set = Collections.singleton("token");
        SENSITIVE_KEYS = set;
    }

    /**
     * Keeps the text before the first = as the name and passes everything after it to Codec.mask;
     * a parameter with no = uses its whole text as the name and masks an empty value.
     */
    public static String redactParameter(String parameter) {
        String name = StringsKt.substringBefore(parameter, "=", parameter);
        String value = Codec.mask(StringsKt.substringAfter(parameter, "=", ""));
        return name + "=" + value;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) {
        try {
            Request request = chain.request();
            // The hex identity hash of the request tags the request line and its response or
            // failure line, so the two can be matched in the log.
            String id = Integer.toHexString(System.identityHashCode(request));
            HttpUrl url = request.url();
            String method = request.method();
            String path = url.encodedPath();
            String query = url.encodedQuery();
            String newValue = query != null ? "?" + query : null;
            if (newValue == null) {
                newValue = "";
            }
            String host = url.host();
            int port = url.port();
            Headers requestHeaders = request.headers();
            FormatAction headerFormatter = new FormatAction((byte) 24);
            headerFormatter.target = this;
            VarHandle.storeStoreFence();
            String headers = CollectionsKt.joinToString(requestHeaders, ", ", "", "", -1, "...", headerFormatter);
            RequestBody body = request.body();
            String bodyText;
            if (body == null) {
                bodyText = "none";
            } else if (body instanceof FormBody) {
                IntRange until = RangesKt.until(0, ((FormBody) body).size());
                FormatAction paramFormatter = new FormatAction((byte) 23);
                paramFormatter.target = body;
                VarHandle.storeStoreFence();
                String joined = CollectionsKt.joinToString(until, "&", "", "", -1, "...", paramFormatter);
                bodyText = joined;
            } else {
                Buffer buffer = new Buffer();
                // Other bodies are written into a separate Buffer and decoded as UTF-8 before the
                // pattern replacement.
                body.writeTo(buffer);
                bodyText = TOKEN_PATTERN.replace(buffer.readUtf8(), new ReplaceAction((byte) 8));
            }
            String line = "[" + id + "] -> " + method + " " + path + newValue + " host=" + host + ":" + port + " headers={" + headers + "} body=" + bodyText;
            Logger.INSTANCE.log('D', "Http", line, null);
            long timeNs = System.nanoTime();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                // Elapsed time is nanoseconds divided by 1,000,000 and truncated, so 2,700,000 ns
                // logs as 2 ms; the failure is logged at level W and the same exception is
                // rethrown.
                String line3 = "[" + id + "] <- failed after " + ((System.nanoTime() - timeNs) / 1000000) + " ms: " + e;
                Logger.INSTANCE.log('W', "Http", line3, null);
                throw e;
            }
            ResponseBody last = response.body();
            // Copy up to 64 KiB of the response body without consuming it
            BufferedSource src = last.source().peek();
            Buffer buffer2 = new Buffer();
            // request asks the peeked source to buffer up to 65536 bytes, and toRead is then
            // capped by what is actually buffered, so a 100,000-byte body yields 65536 copied
            // bytes and a 300-byte body yields 300.
            src.request(65536L);
            long read;
            for (long toRead = Math.min(65536L, src.getBuffer().size()); toRead > 0L; toRead -= read) {
                read = src.read(buffer2, toRead);
                if (read == -1) {
                    throw new EOFException();
                }
            }
            ResponseBody rawBody = ResponseBody.create(buffer2, last.contentType(), buffer2.size());
            VarHandle.storeStoreFence();
            String responseText = rawBody.string();
            FormatAction responseHeaderFormatter = new FormatAction((byte) 24);
            responseHeaderFormatter.target = this;
            VarHandle.storeStoreFence();
            // The printed body length is that of the copied text, so it is at most the 64 KiB
            // sample, while the logged text is cut to 4000 characters after replacement.
            String line2 = "[" + id + "] <- " + response.code() + " in " + ((System.nanoTime() - timeNs) / 1000000) + " ms headers={" + CollectionsKt.joinToString(response.headers(), ", ", "", "", -1, "...", responseHeaderFormatter) + "} body(" + responseText.length() + ")=" + StringsKt.take(TOKEN_PATTERN.replace(responseText, new ReplaceAction((byte) 8)), 4000);
            Logger.INSTANCE.log('D', "Http", line2, null);
            return response;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions such as IOException without wrapping,
            // because intercept declares none.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
