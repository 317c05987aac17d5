/*
 * Stand-in for the app's back-end server, which cannot be had here: a small HTTP server on this
 * machine that serves the URLs Constants builds, from a plain data file read at start (see
 * history.txt for its format). Run: java stubs/HistoryServer.java PORT DATAFILE
 *
 * /login starts a session (cookie SID) for the right password; /check_connection answers 200;
 * /crit_history gives the session user's months as a <Dates> block, or with date=M/YYYY that
 * month's records; /refund_types gives the flow type names. Without a session those three answer
 * with a <script> page, as the site does when a session is gone; a malformed request gets "error".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryServer {

    static final String SCRIPT_PAGE = "<html><head><script>top.location.href='/';</script></head>"
            + "<body>Session expired<br></body></html>";

    static final Map<String, String> passwords = new HashMap<>();
    static final Map<String, String> types = new LinkedHashMap<>();
    static final List<String[]> records = new ArrayList<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] parts = line.split("\\|");
            switch (parts[0]) {
                case "user" -> passwords.put(parts[1], parts[2]);
                case "type" -> types.put(parts[1], parts[2]);
                case "record" -> records.add(parts);
                default -> { }
            }
        }
        // A request still unread after a second is dropped, so a TLS hello sent to this plain
        // HTTP port fails at once instead of hanging.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", HistoryServer::handle);
        server.start();
        System.out.println("HistoryServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        read(exchange.getRequestURI().getRawQuery(), params);
        read(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String user = sessions.get(cookie(exchange.getRequestHeaders().getFirst("Cookie")));
        String body;
        if (path.equals("/check_connection")) {
            body = "ok";
        } else if (path.equals("/login")) {
            body = login(exchange, params);
        } else if (!List.of("/crit_history", "/refund_types").contains(path) || !params.containsKey("version")) {
            body = "error: malformed request";
        } else if (user == null) {
            body = SCRIPT_PAGE;
        } else if (path.equals("/refund_types")) {
            StringBuilder xml = new StringBuilder("<Types>");
            types.forEach((link, name) -> xml.append('<').append(link).append('>').append(escape(name))
                    .append("</").append(link).append('>'));
            body = xml.append("</Types>").toString();
        } else if (params.containsKey("date")) {
            body = monthRecords(user, params.get("date"));
        } else {
            LinkedHashSet<String> months = new LinkedHashSet<>();
            for (String[] record : records) {
                if (record[1].equals(user)) {
                    months.add(record[2]);
                }
            }
            StringBuilder dates = new StringBuilder("<Dates>\r\n");
            months.forEach(month -> dates.append("<Date>").append(month).append("</Date>\r\n"));
            body = dates.append("</Dates>").toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String login(HttpExchange exchange, Map<String, String> params) {
        for (String name : List.of("username", "password", "do_login", "noRedir", "is_app")) {
            if (!params.containsKey(name)) {
                return "error: malformed request";
            }
        }
        String username = params.get("username");
        if (!params.get("password").equals(passwords.get(username))) {
            return "<login>wrong username or password</login>";
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, username);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session + "; Path=/");
        return "<login>ok</login>";
    }

    // One element a record, named by its id; its fields as child elements.
    static String monthRecords(String user, String month) {
        StringBuilder xml = new StringBuilder("<History>\r\n");
        for (String[] record : records) {
            if (record[1].equals(user) && record[2].equals(month)) {
                xml.append('<').append(record[3]).append('>');
                for (int i = 4; i < record.length; i++) {
                    String[] field = record[i].split("=", 2);
                    xml.append('<').append(field[0]).append('>').append(escape(field[1]))
                            .append("</").append(field[0]).append('>');
                }
                xml.append("</").append(record[3]).append(">\r\n");
            }
        }
        return xml.append("</History>").toString();
    }

    static void read(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
    }

    static String cookie(String header) {
        if (header != null) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("SID=")) {
                    return cookie.trim().substring(4);
                }
            }
        }
        return "";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
