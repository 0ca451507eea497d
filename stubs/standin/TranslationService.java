package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the translation web service that the MIDlet asks, which is gone. It answers the
 * service's path on this machine with the service's JSON reply, and translates word by word from
 * Debian's English-Hindi FreeDict dictionary (package dict-freedict-eng-hin). The emulator reaches
 * it through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
 *
 * Run: java -cp target/test-classes standin.TranslationService PORT
 */
public final class TranslationService {

    private static final String DICTIONARY = "/usr/share/dictd/freedict-eng-hin";

    private static final String DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final Map<String, int[]> index = new HashMap<>();

    private final byte[] dictionary;

    public TranslationService() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DICTIONARY + ".index"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                index.putIfAbsent(fields[0], new int[] {decode(fields[1]), decode(fields[2])});
            }
        }
        try (InputStream in = new GZIPInputStream(new FileInputStream(DICTIONARY + ".dict.dz"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            dictionary = out.toByteArray();
        }
    }

    /** dictd writes offsets and lengths in base64 digits. */
    private static int decode(String number) {
        int value = 0;
        for (char c : number.toCharArray()) {
            value = value * 64 + DIGITS.indexOf(c);
        }
        return value;
    }

    /** Each known word becomes its first entry's first sense up to a comma; others stay. */
    public String translate(String text) {
        StringBuilder result = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            int[] entry = index.get(word);
            String translated = word;
            if (entry != null) {
                String body = new String(dictionary, entry[0], entry[1], StandardCharsets.UTF_8);
                for (String line : body.split("\n")) {
                    if (line.startsWith("1. ")) {
                        translated = line.substring(3).split(",")[0].replace('~', ' ').trim();
                        break;
                    }
                }
            }
            result.append(result.length() > 0 ? " " : "").append(translated);
        }
        return result.toString();
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ajax/services/language/translate", this::answer);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String text = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("q=")) {
                text = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        // Plain UTF-8, no \\u escapes: the MIDlet's StreamTextReader reads a backslash its own way.
        byte[] body = ("{\"responseData\": {\"translatedText\": \"" + translate(text)
                + "\"}, \"responseDetails\": null, \"responseStatus\": 200}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new TranslationService().start(Integer.parseInt(args[0]));
        System.out.println("Translation service stand-in on 127.0.0.1:" + args[0]);
    }
}
