/*
 * Stand-in for the maker's dictionary and feedback server, which can't be had. The app reaches it
 * at http://127.0.0.1:18731 (strings_settings.xml); this one uses only the JDK's HTTP server:
 *   GET /dict/list.xml, /dict/list.xml?n=   the list of the dictionary files it holds, one
 *                                           <dict n="N"/> for each file N.xml of its folder
 *   GET /dict/N, /dict/list.xml?n=N         file N.xml as it is (<w word="…" pinyin="…"/> elements);
 *                                           404 for a number it does not hold
 *   POST /feedback                          multipart/form-data with a part named "feedback": the
 *                                           part is stored as a new file in the feedback folder and
 *                                           the answer is 0, or 1 (with an error status) when it
 *                                           could not be stored
 * Run from the project's root: java stubs/server/server/CallaServer.java [PORT [DICT_DIR [FEEDBACK_DIR]]]
 * (or -Dcalla.port, -Dcalla.dict, -Dcalla.feedback); the defaults are 18731, stubs/server/dict
 * and stubs/server/feedback. Each request is logged as "METHOD URI STATUS".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class CallaServer {
    private static final Pattern NUMBERED = Pattern.compile("([1-9][0-9]{0,8})\\.xml");
    private static final Pattern NUMBER = Pattern.compile("[1-9][0-9]{0,8}");

    private final HttpServer http;
    private final Path dictDir, feedbackDir;
    private final Consumer<String> log;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("calla.port", "18731"));
        Path dict = Paths.get(args.length > 1 ? args[1] : System.getProperty("calla.dict", "stubs/server/dict"));
        Path feedback = Paths.get(args.length > 2 ? args[2]
                : System.getProperty("calla.feedback", "stubs/server/feedback"));
        new CallaServer(port, dict, feedback, System.out::println);
        System.out.println("Serving " + dict + " and storing feedback in " + feedback
                + " at http://127.0.0.1:" + port);
    }

    /** Starts serving on 127.0.0.1:port; log gets one line a request. */
    public CallaServer(int port, Path dictDir, Path feedbackDir, Consumer<String> log) throws IOException {
        this.dictDir = dictDir;
        this.feedbackDir = feedbackDir;
        this.log = log;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/dict/", this::dict);
        http.createContext("/feedback", this::feedback);
        http.createContext("/", e -> reply(e, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8)));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void dict(HttpExchange e) throws IOException {
        if (!e.getRequestMethod().equals("GET") && !e.getRequestMethod().equals("HEAD")) {
            reply(e, 405, "text/plain", "GET only\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = e.getRequestURI().getPath(), query = e.getRequestURI().getQuery();
        String n;
        if (path.equals("/dict/list.xml"))
            n = query == null ? "" : query.startsWith("n=") && query.indexOf('&') < 0 ? query.substring(2) : null;
        else
            n = query == null ? path.substring("/dict/".length()) : null;
        byte[] body = n == null ? null : n.isEmpty() ? list() : file(n);
        if (body == null)
            reply(e, 404, "text/plain", "no such dictionary\n".getBytes(StandardCharsets.UTF_8));
        else
            reply(e, 200, "application/xml; charset=UTF-8", body);
    }

    /** The list of the numbered files the dictionary folder holds, in order. */
    private byte[] list() throws IOException {
        TreeSet<Integer> numbers = new TreeSet<>();
        try (Stream<Path> files = Files.list(dictDir)) {
            files.filter(Files::isRegularFile).forEach(f -> {
                Matcher m = NUMBERED.matcher(f.getFileName().toString());
                if (m.matches())
                    numbers.add(Integer.valueOf(m.group(1)));
            });
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        for (int n : numbers)
            xml.append("  <dict n=\"").append(n).append("\"/>\n");
        return xml.append("</list>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** File n.xml of the dictionary folder, or null when there is none. */
    private byte[] file(String n) throws IOException {
        if (!NUMBER.matcher(n).matches())
            return null;
        Path f = dictDir.resolve(n + ".xml");
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private void feedback(HttpExchange e) throws IOException {
        if (!e.getRequestMethod().equals("POST") || !e.getRequestURI().getPath().equals("/feedback")) {
            reply(e, e.getRequestURI().getPath().equals("/feedback") ? 405 : 404, "text/plain",
                    "1".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String boundary = boundary(e.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = e.getRequestBody().readAllBytes();
        Part part = boundary == null ? null : part(body, boundary, "feedback");
        if (part == null) {
            reply(e, 400, "text/plain", "1".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        try {
            Path stored = store(part);
            log.accept("stored " + stored);
        } catch (IOException | RuntimeException failed) {
            log.accept("could not store the feedback: " + failed);
            reply(e, 500, "text/plain", "1".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        reply(e, 200, "text/plain", "0".getBytes(StandardCharsets.US_ASCII));
    }

    /** The boundary parameter of a multipart/form-data content type, or null. */
    private static String boundary(String contentType) {
        if (contentType == null)
            return null;
        String[] params = contentType.split(";");
        if (!params[0].trim().equalsIgnoreCase("multipart/form-data"))
            return null;
        for (int i = 1; i < params.length; i++) {
            String p = params[i].trim();
            if (p.regionMatches(true, 0, "boundary=", 0, 9)) {
                String b = p.substring(9);
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\""))
                    b = b.substring(1, b.length() - 1);
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    private record Part(String filename, byte[] content) {
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** The part of a multipart body with this form name, or null. */
    private static Part part(byte[] body, String boundary, String name) {
        // ISO-8859-1 keeps one char a byte, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        int at = text.startsWith(delimiter) ? 0 : text.indexOf("\r\n" + delimiter);
        if (at < 0)
            return null;
        at = text.indexOf(delimiter, at) + delimiter.length();
        while (!text.startsWith("--", at)) {
            int headersStart = text.indexOf("\r\n", at) + 2, headersEnd = text.indexOf("\r\n\r\n", at);
            if (headersStart < 2 || headersEnd < 0)
                return null;
            int end = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (end < 0)
                return null;
            String disposition = null;
            String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
            for (String h : headers.split("\r\n"))
                if (h.regionMatches(true, 0, "Content-Disposition:", 0, 20))
                    disposition = h.substring(20).trim();
            if (disposition != null) {
                Matcher m = NAME.matcher(disposition), f = FILENAME.matcher(disposition);
                if (m.find() && m.group(1).equals(name))
                    return new Part(f.find() ? f.group(1) : "",
                            java.util.Arrays.copyOfRange(body, headersEnd + 4, end));
            }
            at = end + 2 + delimiter.length();
        }
        return null;
    }

    /** Writes the part as a new file of the feedback folder, named after its file name. */
    private Path store(Part part) throws IOException {
        Files.createDirectories(feedbackDir);
        String base = part.filename().substring(Math.max(part.filename().lastIndexOf('/'),
                part.filename().lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^\\p{L}\\p{N}._-]", "_").replaceAll("^\\.+", "");
        if (base.isEmpty())
            base = "feedback.txt";
        int dot = base.lastIndexOf('.');
        String stem = dot > 0 ? base.substring(0, dot) : base, ext = dot > 0 ? base.substring(dot) : "";
        for (int i = 1; ; i++) {
            Path f = feedbackDir.resolve(i == 1 ? base : stem + "-" + i + ext);
            try {
                return Files.write(f, part.content(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
            } catch (FileAlreadyExistsException taken) {
                // the next number
            }
        }
    }

    private void reply(HttpExchange e, int status, String type, byte[] body) throws IOException {
        log.accept(e.getRequestMethod() + " " + e.getRequestURI() + " " + status);
        e.getResponseHeaders().set("Content-Type", type);
        boolean head = e.getRequestMethod().equals("HEAD");
        e.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
            try (OutputStream out = e.getResponseBody()) {
                out.write(body);
            }
        e.close();
    }
}
