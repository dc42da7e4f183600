/*
 * Stand-in for the app's back end (the PHP endpoints under .../user/app/), which can't be had here.
 * It runs on the JDK's own HTTP server, loads its members, plans, wallets, transactions, vouchers,
 * post offices and IFSC codes from the tab-separated files in stubs/data, computes every reply from
 * them and the request, and keeps what a request changes (in memory) for the rest of its run.
 * Dates in the files are yyyy-MM-dd, or today-N for N days before the day it runs.
 *
 * Start: java stubs/server/backend/BackendStub.java PORT [DATA_DIR]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendStub {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TYPED = DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH);

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String[]> headers = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    /** Part of each photo address, so that a cache never takes a photo of an earlier run for one of this run. */
    private final String run = Long.toString(System.nanoTime(), 36);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Stand-in back end at http://127.0.0.1:" + port + "/user/app/");
    }

    /** Loads the data files and serves them on 127.0.0.1:port until the server is stopped. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        BackendStub stub = new BackendStub();
        for (String table : new String[]{"members", "plans", "member_plans", "transactions", "vouchers", "post_offices", "ifsc"}) {
            List<String> lines = Files.readAllLines(dataDir.resolve(table + ".tsv"), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t");
            stub.headers.put(table, header);
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
            stub.tables.put(table, rows);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/app/", stub::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            parts = multipart(body, boundary.find() ? boundary.group(1) : "");
            parts.forEach((k, v) -> form.put(k, new String(v, StandardCharsets.UTF_8)));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf('/') + 1);
        Object reply;
        try {
            if (path.contains("/img/")) {
                byte[] photo = photos.get(endpoint);
                send(exchange, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
                return;
            }
            reply = answer(endpoint, form, parts, base);
        } catch (Refusal refusal) {
            reply = map("error", true, "message", refusal.getMessage());
        }
        if (reply == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (reply instanceof String) {
            send(exchange, 200, ((String) reply).startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String endpoint, Map<String, String> f, Map<String, byte[]> parts, String base) {
        switch (endpoint) {
            case "verify.php": {
                Map<String, String> m = member(f.get("unm"));
                if (m == null || !m.get("password").equals(f.get("pass"))) {
                    throw new Refusal("Invalid username or password");
                }
                return map("error", false, "unm", m.get("username"), "name", m.get("name"), "mob", m.get("mob"),
                        "email", m.get("email"), "lvl", String.valueOf(level(m)), "stat", plansOf(m).isEmpty() ? "Inactive" : "Active");
            }
            case "home.php": {
                Map<String, String> m = known(f.get("unm"));
                int direct = children(m.get("username")).size(), total = downline(m.get("username")).size();
                List<Object> points = new ArrayList<>();
                for (Map<String, String> p : plansOf(m)) {
                    Map<String, String> plan = find("plans", "sl", p.get("plan_sl"));
                    points.add(map("title", plan.get("name"), "val", String.valueOf(Integer.parseInt(plan.get("cb_point")) * generated(p, plan))));
                }
                return map("error", false, "TOTAL_DOWNLINE", total, "DIRECT_DOWNLINE", direct, "INDIRECT_DOWNLINE", total - direct,
                        "img", photo(base, m), "cb_point", points);
            }
            case "my_plan.php": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> p : plansOf(known(f.get("username")))) {
                    Map<String, String> plan = find("plans", "sl", p.get("plan_sl"));
                    int payable = Integer.parseInt(plan.get("payable_days")), generated = generated(p, plan);
                    list.add(map("plan_name", plan.get("name"), "plan_type", plan.get("type"), "starting_date", date(p.get("starting_date")).format(SHOWN),
                            "cb_point", plan.get("cb_point"), "payable_days", payable, "generated_days", generated, "due_days", payable - generated));
                }
                return list.isEmpty() ? map("error", true, "message", "No plan found") : map("error", false, "plan", list);
            }
            case "profile.php": {
                Map<String, String> m = known(f.get("eby"));
                return map("error", false, "nm", m.get("name"), "id", m.get("username"), "sx", m.get("sex"), "fname", m.get("father"),
                        "dob", m.get("dob"), "mob", m.get("mob"), "email", m.get("email"), "addr", m.get("addr"), "dist", m.get("dist"),
                        "state", m.get("state"), "pin", m.get("pin"), "acc", m.get("acc"), "bname", m.get("bank"), "brnch", m.get("branch"),
                        "ifsc", m.get("ifsc"), "pan", m.get("pan"), "img", photo(base, m));
            }
            case "plan.php":
                return map("error", false, "plan", tables.get("plans").stream()
                        .map(p -> map("sl", p.get("sl"), "nm", p.get("name"), "amm", p.get("amount"))).collect(Collectors.toList()));
            case "get_po.php": {
                List<Object> list = filter("post_offices", "pin", f.get("pin")).stream().map(r -> r.get("po")).distinct()
                        .map(po -> map("po", po)).collect(Collectors.toList());
                return list.isEmpty() ? map("error", true, "message", "No post office found") : map("error", false, "polist", list);
            }
            case "get_dist.php": {
                List<Object> list = filter("post_offices", "pin", f.get("pin")).stream().filter(r -> r.get("po").equalsIgnoreCase(f.get("po")))
                        .map(r -> map("ps", r.get("ps"), "dist", r.get("dist"), "state", r.get("state"))).collect(Collectors.toList());
                return list.isEmpty() ? map("error", true, "message", "No police station found") : map("error", false, "polist", list);
            }
            case "get_bnk_brnch.php": {
                Map<String, String> bank = find("ifsc", "ifsc", f.get("ifsc"));
                if (bank == null) {
                    throw new Refusal("Invalid IFSC code");
                }
                return map("error", false, "bnm", bank.get("bank"), "brnm", bank.get("branch"));
            }
            case "associate_regs.php": {
                known(f.get("eby"));
                for (String field : new String[]{"name", "mob", "email", "pan"}) {
                    if (f.getOrDefault(field, "").isEmpty()) {
                        throw new Refusal("Missing " + field);
                    }
                }
                if (find("plans", "sl", f.get("plansl")) == null) {
                    throw new Refusal("Select a valid plan");
                }
                int next = tables.get("members").stream().mapToInt(r -> Integer.parseInt(r.get("username").replaceAll("\\D", ""))).max().orElse(1000) + 1;
                String username = "AL" + next;
                String addr = Arrays.asList(f.get("vill"), f.get("po"), f.get("ps")).stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(", "));
                tables.get("members").add(row("members", username, f.get("mob"), f.get("name"), f.get("eby"), f.get("sx"), f.get("fname"),
                        f.get("dob"), f.get("mob"), f.get("email"), addr, f.get("dist"), f.get("state"), f.get("pin"), f.get("bacc"),
                        f.get("bank"), f.get("brnch"), f.get("ifsc"), f.get("pan"), "0.00"));
                tables.get("member_plans").add(row("member_plans", username, f.get("plansl"), LocalDate.now().toString()));
                return map("error", false, "message", "Associate registered as " + username);
            }
            case "wallet.php": {
                Map<String, String> m = known(f.get("user"));
                List<Object> list = new ArrayList<>();
                for (Map<String, String> t : filter("transactions", "username", m.get("username"))) {
                    list.add(map("date", date(t.get("date")).format(SHOWN), "transaction_typ", t.get("type"), "amm", t.get("amount"),
                            "amm_typ", t.get("amm_typ"), "ref_user", t.get("ref_user")));
                }
                Collections.reverse(list);
                return map("error", false, "bal", m.get("balance"), "trans", list);
            }
            case "get_user.php": {
                Map<String, String> m = member(f.get("user"));
                return m == null ? "Wrong Username..." : m.get("name");
            }
            case "transfer.php": {
                Map<String, String> from = known(f.get("user")), to = member(f.get("aid"));
                if (to == null || to == from) {
                    throw new Refusal("Invalid receiver user ID");
                }
                BigDecimal amount = amount(f.get("amm"));
                String rem = f.getOrDefault("rem", "");
                pay(from, amount, "Balance Transfer" + (rem.isEmpty() ? "" : " - " + rem), to.get("username"));
                to.put("balance", new BigDecimal(to.get("balance")).add(amount).toString());
                record(to, "Balance Received" + (rem.isEmpty() ? "" : " - " + rem), amount, "Cr.", from.get("username"));
                return map("error", false, "message", "Transferred");
            }
            case "topup.php": {
                Map<String, String> m = known(f.get("uid"));
                Map<String, String> plan = find("plans", "sl", f.get("nplan"));
                if (plan == null) {
                    throw new Refusal("Select a valid plan");
                }
                pay(m, new BigDecimal(plan.get("amount")), "Top Up - " + plan.get("name"), "");
                tables.get("member_plans").add(row("member_plans", m.get("username"), plan.get("sl"), LocalDate.now().toString()));
                return map("error", false, "message", "Top up done");
            }
            case "voucher.php": {
                Map<String, String> m = known(f.get("user"));
                LocalDate from, to;
                try {
                    from = LocalDate.parse(f.get("fdt"), TYPED);
                    to = LocalDate.parse(f.get("tdt"), TYPED);
                } catch (DateTimeParseException | NullPointerException e) {
                    throw new Refusal("Invalid date");
                }
                List<Object> list = new ArrayList<>();
                BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                for (Map<String, String> v : filter("vouchers", "username", m.get("username"))) {
                    LocalDate d = date(v.get("date"));
                    if (!d.isBefore(from) && !d.isAfter(to)) {
                        list.add(map("voucher_id", v.get("voucher_id"), "voucher_date", d.format(SHOWN), "voucher_amm", v.get("voucher_amm"),
                                "payable_amm", v.get("payable_amm"), "flash_amm", v.get("flash_amm"), "status", v.get("status")));
                        sums[0] = sums[0].add(new BigDecimal(v.get("voucher_amm")));
                        sums[1] = sums[1].add(new BigDecimal(v.get("payable_amm")));
                        sums[2] = sums[2].add(new BigDecimal(v.get("flash_amm")));
                    }
                }
                if (list.isEmpty()) {
                    throw new Refusal("No voucher found");
                }
                return map("error", false, "voucher_amount", sums[0].toString(), "payable_amount", sums[1].toString(),
                        "flash_amount", sums[2].toString(), "voucher", list);
            }
            case "change_pass.php": {
                Map<String, String> m = known(f.get("unm"));
                if (!m.get("password").equals(f.get("opw"))) {
                    throw new Refusal("Old password is wrong");
                }
                if (f.getOrDefault("npw", "").isEmpty()) {
                    throw new Refusal("Enter a new password");
                }
                m.put("password", f.get("npw"));
                return map("error", false, "message", "Password changed");
            }
            case "update_profile.php": {
                Map<String, String> m = known(f.get("unm"));
                for (String field : new String[]{"name", "mob", "email"}) {
                    if (f.getOrDefault(field, "").isEmpty()) {
                        throw new Refusal("Missing " + field);
                    }
                    m.put(field, f.get(field));
                }
                return map("error", false, "message", "Profile updated");
            }
            case "upload.php": {
                Map<String, String> m = known(f.get("user"));
                byte[] image = parts.get("image");
                if (image == null || image.length == 0) {
                    throw new Refusal("No image received");
                }
                photos.put(m.get("username"), image);
                m.put("photo_version", String.valueOf(Integer.parseInt(m.getOrDefault("photo_version", "0")) + 1));
                return map("error", false, "message", "Uploaded");
            }
            case "treeview.php": {
                Map<String, String> m = member(f.get("uid"));
                if (m == null) {
                    return "<html><body><h3>Unknown user</h3></body></html>";
                }
                return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>Tree of " + m.get("name")
                        + " (" + m.get("username") + ")</h3>" + tree(m.get("username")) + "</body></html>";
            }
            default:
                return null;
        }
    }

    private String tree(String username) {
        List<Map<String, String>> kids = children(username);
        if (kids.isEmpty()) {
            return "";
        }
        StringBuilder html = new StringBuilder("<ul>");
        for (Map<String, String> k : kids) {
            html.append("<li><a href=\"treeview.php?uid=").append(k.get("username")).append("\">").append(k.get("name"))
                    .append(" (").append(k.get("username")).append(")</a>").append(tree(k.get("username"))).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    private void pay(Map<String, String> m, BigDecimal amount, String type, String ref) {
        BigDecimal balance = new BigDecimal(m.get("balance"));
        if (balance.compareTo(amount) < 0) {
            throw new Refusal("Insufficient wallet balance");
        }
        m.put("balance", balance.subtract(amount).toString());
        record(m, type, amount, "Dr.", ref);
    }

    private void record(Map<String, String> m, String type, BigDecimal amount, String ammTyp, String ref) {
        tables.get("transactions").add(row("transactions", m.get("username"), LocalDate.now().toString(), type, amount.toString(), ammTyp, ref));
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text).setScale(2);
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException | ArithmeticException | NullPointerException e) {
            // refused below
        }
        throw new Refusal("Enter a valid amount");
    }

    private String photo(String base, Map<String, String> m) {
        return base + "img/" + m.get("username") + "?v=" + run + "." + m.getOrDefault("photo_version", "0");
    }

    private static int generated(Map<String, String> memberPlan, Map<String, String> plan) {
        long days = ChronoUnit.DAYS.between(date(memberPlan.get("starting_date")), LocalDate.now());
        return (int) Math.max(0, Math.min(Integer.parseInt(plan.get("payable_days")), days));
    }

    private static LocalDate date(String text) {
        return text.startsWith("today") ? LocalDate.now().minusDays(text.length() > 5 ? Long.parseLong(text.substring(6)) : 0) : LocalDate.parse(text);
    }

    private int level(Map<String, String> m) {
        int level = 0;
        for (Map<String, String> s = member(m.get("sponsor")); s != null; s = member(s.get("sponsor"))) {
            level++;
        }
        return level;
    }

    private List<Map<String, String>> children(String username) {
        return filter("members", "sponsor", username);
    }

    private List<Map<String, String>> downline(String username) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> child : children(username)) {
            all.add(child);
            all.addAll(downline(child.get("username")));
        }
        return all;
    }

    private List<Map<String, String>> plansOf(Map<String, String> m) {
        return filter("member_plans", "username", m.get("username"));
    }

    private Map<String, String> member(String username) {
        return username == null ? null : find("members", "username", username);
    }

    private Map<String, String> known(String username) {
        Map<String, String> m = member(username);
        if (m == null) {
            throw new Refusal("Unknown user");
        }
        return m;
    }

    private Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> rows = filter(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<Map<String, String>> filter(String table, String column, String value) {
        return tables.get(table).stream().filter(r -> r.get(column).equals(value)).collect(Collectors.toList());
    }

    private Map<String, String> row(String table, String... cells) {
        Map<String, String> row = new LinkedHashMap<>();
        String[] header = headers.get(table);
        for (int i = 0; i < header.length; i++) {
            row.put(header[i], i < cells.length && cells[i] != null ? cells[i] : "");
        }
        return row;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(BackendStub::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof String) {
            StringBuilder s = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return s.append('"').toString();
        }
        return String.valueOf(value);
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int headers = at + delimiter.length + 2;
            int content = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(data, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(new String(data, headers, content - headers, StandardCharsets.ISO_8859_1));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(data, content + 4, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }
}
