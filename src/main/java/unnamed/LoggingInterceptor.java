package unnamed;

import java.io.EOFException;
import java.lang.invoke.VarHandle;
import java.util.Collections;
import java.util.Set;

/**
 * Logs every call at debug level under the "Http" tag. It writes one "->" line for the request and
 * one "<-" line for the response or failure, masking sensitive values before anything is logged.
 */
public final class LoggingInterceptor implements g80 {
    public static final Set SENSITIVE_KEYS;
    /**
     * Matches a JSON string field named login-token, password or token. Group 2 is the quoted
     * value, which is what gets replaced before logging.
     */
    public static final gx0 TOKEN_PATTERN = new gx0("\"(login-token|password|token)\"\\s*:\\s*\"([^\"]*)\"");

    static {
        // Singleton sets are immutable, so adding another sensitive key means building a different
        // set here.
        Set set = Collections.singleton("token");
        SENSITIVE_KEYS = set;
    }

    public static String redactParameter(String parameter) {
        String name = u81.l0(parameter, "=");
        String value = xw.b(u81.k0(parameter, "=", ""));
        return name + "=" + value;
    }

    @Override
    public dy0 a(jw0 chain) {
        try {
            fa request = chain.e;
            // Both lines of one call share this id. An identity hash is not unique across calls,
            // so two requests may show the same id.
            String id = Integer.toHexString(System.identityHashCode(request));
            u40 url = (u40) request.c_2;
            String method = request.b;
            String path = url.b();
            String query = url.d();
            // A present but empty query still prints "?". A null query prints nothing.
            String newValue = query != null ? "?" + query : null;
            if (newValue == null) {
                newValue = "";
            }
            String host = url.d;
            int port = url.e;
            v20 requestHeaders = (v20) request.d;
            FormatAction headerFormatter = new FormatAction((byte) 24);
            headerFormatter.target = this;
            // Publishes the target field before the formatter is handed to the joiner.
            VarHandle.storeStoreFence();
            String headers = zg.i0(requestHeaders, ", ", null, null, headerFormatter, 30);
            xx0 body = (xx0) request.e;
            String bodyText;
            if (body == null) {
                bodyText = "none";
            } else if (body instanceof yz) {
                v70 until = rg0.I(0, ((yz) body).b.size());
                FormatAction paramFormatter = new FormatAction((byte) 23);
                paramFormatter.target = body;
                VarHandle.storeStoreFence();
                String joined = zg.i0(until, "&", null, null, paramFormatter, 30);
                bodyText = joined;
            } else {
                // Any other body is written out in full and then passed through TOKEN_PATTERN.
                od buffer = new od();
                body.c(buffer);
                bodyText = TOKEN_PATTERN.c(buffer.s(), new ReplaceAction((byte) 8));
            }
            String line = "[" + id + "] -> " + method + " " + path + newValue + " host=" + host + ":" + port + " headers={" + headers + "} body=" + bodyText;
            Logger.INSTANCE.log('D', "Http", line, null);
            // Timing starts after the request line is logged, so the logging cost is not counted.
            long timeNs = System.nanoTime();
            dy0 response;
            try {
                response = chain.b(request);
            } catch (Exception e) {
                String line3 = "[" + id + "] <- failed after " + ((System.nanoTime() - timeNs) / 1000000) + " ms: " + e;
                Logger.INSTANCE.log('W', "Http", line3, null);
                throw e;
            }
            fy0 last = response.l;
            // Copy up to 64 KiB of the response body without consuming it
            dw0 src = last.f().peek();
            od buffer2 = new od();
            src.g(65536L);
            long read;
            // Copies min(64 KiB, buffered) bytes. A source that ends before that count raises
            // EOFException.
            for (long toRead = Math.min(65536L, src.g.g); toRead > 0L; toRead -= read) {
                read = src.i(buffer2, toRead);
                if (read == -1) {
                    throw new EOFException();
                }
            }
            ey0 rawBody = new ey0();
            rawBody.g = last.d();
            rawBody.h = buffer2.g;
            rawBody.i = buffer2;
            VarHandle.storeStoreFence();
            String responseText = rawBody.h();
            FormatAction responseHeaderFormatter = new FormatAction((byte) 24);
            responseHeaderFormatter.target = this;
            VarHandle.storeStoreFence();
            // The reported length is of the copied, unmasked text, which never exceeds 64 KiB of
            // bytes.
            String line2 = "[" + id + "] <- " + response.i + " in " + ((System.nanoTime() - timeNs) / 1000000) + " ms headers={" + zg.i0(response.k, ", ", null, null, responseHeaderFormatter, 30) + "} body(" + responseText.length() + ")=" + u81.n0(TOKEN_PATTERN.c(responseText, new ReplaceAction((byte) 8)), 4000);
            Logger.INSTANCE.log('D', "Http", line2, null);
            return response;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions from the chain as they are, without wrapping them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable escapes without being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
