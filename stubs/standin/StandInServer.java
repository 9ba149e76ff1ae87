/*
 * Stand-in for the app's backend (rest/Api.java through RestClient) and for the mobile operator's
 * number-detection and SMS side (rest/ApiOrange.java through RestClientOrange), for the tests and
 * the start command. It is not the real servers: one small HTTP server on 127.0.0.1 whose answers
 * all follow from its in-memory state and the rules written in this class. SMS it
 * "sends" wait in an outbox until a test or run takes them and delivers them to the phone.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final String[] ENDPOINTS = {
        "GET /msisdnauth", "POST /api/auth/check_phone_no", "POST /api/auth/check_code",
        "POST /api/auth/detect_msisdn", "GET /api/record", "GET /api/record/count",
        "POST /api/record", "POST /api/user/photobyte", "POST /api/auth/logout"};
    private static final Pattern SHARE = Pattern.compile(".*/share/(\\d+)");
    private static final Pattern PHOTO = Pattern.compile(".*/photos/(\\d+)\\.jpg");
    private static final String GSM_DIRECT = " !\"#%&'()*+,-./0123456789:;<=>?"
            + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\n\r";

    private static class User {
        String name;
        String photo = ""; // address of the user's photo, "" when none
    }

    private static class Beat {
        int id;
        int bpm;
        User sender;
        User recipient; // null when the beat went to a number or address that is no user
        String to;
        String at;
    }

    private static class Reply {
        final String type;
        final byte[] body;
        final int code;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Set<String> subscribers = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();        // phone -> code sent by SMS
    private final Map<String, String> names = new HashMap<>();        // phone -> name at check_phone_no
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, User> tokens = new HashMap<>();         // user_hash -> user
    private final Map<String, String> msisdnTokens = new HashMap<>(); // msisdn token -> phone
    private final List<Beat> beats = new ArrayList<>();
    private final List<byte[]> photos = new ArrayList<>();
    private final Deque<byte[]> outbox = new ArrayDeque<>();
    private String lineNumber;
    private HttpServer server;

    private StandInServer() {
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addSubscriber(String phone) {
        subscribers.add(phone);
    }

    public synchronized void setLineNumber(String phone) {
        lineNumber = phone;
    }

    public synchronized byte[] takeSms() {
        return outbox.poll();
    }

    public synchronized String logIn(String name, String phone) {
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            users.put(phone, user);
        }
        user.name = name;
        String token = randomHex(16);
        tokens.put(token, user);
        return token;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String token = ex.getRequestHeaders().getFirst("X-USER-HASH");
            reply = answer(ex.getRequestMethod(), path, token, parts);
        } catch (RuntimeException e) {
            reply = text(500, JSON, GSON.toJson(obj("status", false, "message", e.toString())));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads multipart/form-data as Retrofit 1.9 writes it: part name -> text (UTF-8). */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String type = contentType == null ? "" : contentType;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.startsWith("multipart/form-data") || !b.find()) {
            return parts;
        }
        // ISO-8859-1 maps bytes to chars one to one, so part values can be turned back into bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String[] sections = raw.split(Pattern.quote("--" + b.group(1)));
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            int headerEnd = section.indexOf("\r\n\r\n");
            if (section.startsWith("--") || headerEnd < 0) {
                break; // closing delimiter
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(section.substring(0, headerEnd));
            if (name.find()) {
                String value = section.substring(headerEnd + 4, section.lastIndexOf("\r\n"));
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Reply json(Object answer) {
        return text(200, JSON, GSON.toJson(answer));
    }

    private static Reply text(int code, String type, String body) {
        return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply failure(String errCode, String message) {
        return json(obj("status", false, "errCodes", new String[] {errCode}, "message", message));
    }

    // ---- the endpoints ----

    private synchronized Reply answer(String method, String path, String token, Map<String, String> p) {
        Matcher share = SHARE.matcher(path);
        if (method.equals("GET") && share.matches()) {
            return sharePage(Integer.parseInt(share.group(1)));
        }
        Matcher photo = PHOTO.matcher(path);
        int photoNo = photo.matches() ? Integer.parseInt(photo.group(1)) : 0;
        if (method.equals("GET") && photoNo >= 1 && photoNo <= photos.size()) {
            return new Reply(200, "image/jpeg", photos.get(photoNo - 1));
        }
        String endpoint = null;
        for (String e : ENDPOINTS) {
            if (e.startsWith(method + " ") && path.endsWith(e.substring(e.indexOf(' ') + 1))) {
                endpoint = e;
                break;
            }
        }
        if (endpoint == null) {
            return text(404, JSON, GSON.toJson(obj("status", false, "message", "Not found: " + method + " " + path)));
        }
        switch (endpoint) {
            case "GET /msisdnauth":
                return json(obj("msisdnToken", msisdnToken()));
            case "POST /api/auth/check_phone_no":
                return checkPhone(p.get("name"), p.get("phone"));
            case "POST /api/auth/check_code":
                return checkCode(p.get("phone"), p.get("code"));
            case "POST /api/auth/detect_msisdn":
                String msisdn = msisdnTokens.get(p.get("msisdn_token"));
                return msisdn != null ? json(obj("status", true, "msisdn", msisdn))
                        : json(obj("status", false, "message", "Numarul nu a putut fi detectat."));
            default:
                break;
        }
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            return failure("1203", "Sesiunea a expirat. Te rugam sa te autentifici din nou.");
        }
        switch (endpoint) {
            case "GET /api/record":
                return records(user);
            case "GET /api/record/count":
                return json(obj("status", true, "record_no", sentCount(user)));
            case "POST /api/record":
                return saveBeat(user, p.get("bpm"), p.get("phone"), p.get("email"));
            case "POST /api/user/photobyte":
                return savePhoto(user, p.get("userfile"));
            default: // POST /api/auth/logout
                tokens.remove(p.get("user_hash"));
                return json(obj("status", true));
        }
    }

    private String msisdnToken() {
        if (lineNumber == null) {
            return null;
        }
        String token = randomHex(16);
        msisdnTokens.put(token, lineNumber);
        return token;
    }

    private Reply checkPhone(String name, String phone) {
        if (phone == null || !subscribers.contains(phone)) {
            return failure("1104", "Numarul nu este in reteaua Orange.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        names.put(phone, name);
        outbox.add(deliverPdu("Orange", "Codul tau de validare este " + code));
        return json(obj("status", true, "errCodes", new String[0], "message", ""));
    }

    private Reply checkCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return json(obj("status", false, "errCodes", new String[0], "message", "Codul de validare este gresit."));
        }
        codes.remove(phone);
        String token = logIn(names.remove(phone), phone);
        return json(obj("status", true, "user_hash", token, "errCodes", new String[0], "message", "",
                "userfile", users.get(phone).photo));
    }

    private int sentCount(User user) {
        int n = 0;
        for (Beat beat : beats) {
            if (beat.sender == user) {
                n++;
            }
        }
        return n;
    }

    private Reply records(User user) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = beats.size() - 1; i >= 0; i--) { // newest first
            Beat beat = beats.get(i);
            if (beat.sender == user) {
                String name = beat.recipient != null ? beat.recipient.name : beat.to;
                data.add(obj("record_at", beat.at, "bpm", beat.bpm, "name", name, "image", "", "type", "sent"));
            }
            if (beat.recipient == user) {
                data.add(obj("record_at", beat.at, "bpm", beat.bpm, "name", beat.sender.name,
                        "image", beat.sender.photo, "type", "received"));
            }
        }
        return json(obj("status", true, "data", data, "errCodes", new String[0], "message", ""));
    }

    private Reply saveBeat(User user, String bpm, String phone, String email) {
        if (bpm == null || !bpm.trim().matches("\\d{1,3}")) {
            return failure("1202", "Pulsul lipseste sau nu este valid.");
        }
        if (phone != null) {
            if (!phone.matches("\\d{10}")) {
                return failure("1301", "Numarul de telefon nu este valid.");
            }
            if (!subscribers.contains(phone)) {
                return failure("1104", "Numarul nu este in reteaua Orange. Trimite bataile inimii pe e-mail.");
            }
        } else if (email == null || email.isEmpty()) {
            return failure("1202", "Alege un numar de telefon sau o adresa de e-mail.");
        }
        Beat beat = new Beat();
        beat.id = beats.size() + 1;
        beat.bpm = Integer.parseInt(bpm.trim());
        beat.sender = user;
        beat.to = phone != null ? phone : email;
        beat.recipient = phone != null ? users.get(phone) : null;
        beat.at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        beats.add(beat);
        int sent = sentCount(user);
        return json(obj("status", true, "id_record", beat.id, "share_url", root() + "/share/" + beat.id,
                "errCodes", new String[0], "message", "", "record_no", sent,
                "sender_has_mb", sent <= 3 ? 1 : 0, "sender_has_voucher", sent == 1 ? 1 : 0));
    }

    private Reply sharePage(int id) {
        if (id < 1 || id > beats.size()) {
            return text(404, HTML, "<html><body>Not found</body></html>");
        }
        Beat beat = beats.get(id - 1);
        String html = "<html><body><h1>" + beat.bpm + " bpm</h1><p>" + beat.at + "</p></body></html>";
        return text(200, HTML, html);
    }

    private Reply savePhoto(User user, String userfile) {
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(userfile == null ? "" : userfile);
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return json(obj("status", false, "message", "Fotografia nu este un JPEG valid."));
        }
        photos.add(jpeg);
        user.photo = root() + "/photos/" + photos.size() + ".jpg";
        return json(obj("status", true, "userfile", user.photo));
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // ---- the operator's SMS side ----

    /**
     * GSM 03.40 SMS-DELIVER PDU: no SMSC, first octet 0x04, originating address (numeric as BCD
     * with type 0x91/0x81, otherwise alphanumeric 0xD0 in packed GSM 7-bit), PID 00, DCS 00 with
     * packed GSM 7-bit text (DCS 08 UCS-2 when the text has other characters), a UTC timestamp.
     */
    public static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        if (sender.matches("\\+?\\d+")) {
            String digits = sender.replace("+", "");
            out.write(digits.length());
            out.write(sender.startsWith("+") ? 0x91 : 0x81);
            for (int i = 0; i < digits.length(); i += 2) {
                int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
                out.write(high << 4 | (digits.charAt(i) - '0'));
            }
        } else {
            int[] septets = septets(sender);
            if (septets == null || septets.length > 11) {
                throw new IllegalArgumentException("Alphanumeric sender must be up to 11 GSM characters: " + sender);
            }
            out.write((septets.length * 7 + 3) / 4);
            out.write(0xD0);
            write(out, pack(septets));
        }
        out.write(0x00);
        int[] septets = septets(text);
        out.write(septets != null ? 0x00 : 0x08);
        LocalDateTime t = LocalDateTime.now(ZoneOffset.UTC);
        int[] stamp = {t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(),
            t.getHour(), t.getMinute(), t.getSecond(), 0}; // the last is the time zone: UTC
        for (int v : stamp) {
            out.write((v % 10) << 4 | v / 10);
        }
        byte[] userData = septets != null ? pack(septets) : text.getBytes(StandardCharsets.UTF_16BE);
        if (septets != null ? septets.length > 160 : userData.length > 140) {
            throw new IllegalArgumentException("Text too long for one SMS: " + text);
        }
        out.write(septets != null ? septets.length : userData.length);
        write(out, userData);
        return out.toByteArray();
    }

    /** GSM 7-bit default alphabet codes of the text, or null when a character has none here. */
    private static int[] septets(String text) {
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = text.charAt(i);
            if (c == '@') {
                codes[i] = 0x00;
            } else if (c == '$') {
                codes[i] = 0x02;
            } else if (c == '_') {
                codes[i] = 0x11;
            } else if (GSM_DIRECT.indexOf(c) >= 0) {
                codes[i] = c;
            } else {
                // Only the characters listed above are mapped. Text with other GSM
                // default-alphabet characters such as £ or è, or with extension-table ones such as
                // € or [, gets null here and deliverPdu sends it as UCS-2, whereas GSM 03.40 could
                // still carry it in 7-bit.
                return null;
            }
        }
        return codes;
    }

    private static byte[] pack(int[] septets) {
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            int bit = i * 7;
            packed[bit / 8] |= septets[i] << (bit % 8);
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= septets[i] >> (8 - bit % 8);
            }
        }
        return packed;
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
