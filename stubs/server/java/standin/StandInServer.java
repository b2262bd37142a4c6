/*
 * Stand-in for the servers the app calls (update files, version check, report upload, phishing
 * check, lab list, account portal, OTP and profile pages, licence and activation), answering every
 * host name in stubs/server/hosts on ports 80 (http) and 443 (https) of a loopback address. It works
 * from its data folder (property standin.data): it serves and indexes data/update/, answers the
 * phishing check and the lab list from data/phishing.txt and data/labmalware.txt, and keeps what it
 * is sent under data/received/ (reports, accounts, profiles, referral codes; an OTP it issues is
 * written to data/received/otp/<mail, mobile or key>.txt). The licence and activation pages
 * always refuse; it makes no key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer implements HttpHandler {

    private static final String STARTED = "stand-in server on ";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final File data;

    private StandInServer(File data) {
        this.data = data;
    }

    /** The data folder: property standin.data, else stubs/server/data under the working directory. */
    public static File data() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    /**
     * Starts the stand-in once per JVM, in a JVM of its own (a Robolectric test JVM puts Conscrypt first
     * among the security providers, and the JDK's TLS server does not work with it), and returns the
     * loopback address it answers on. It stops when this JVM ends.
     */
    public static synchronized String start() throws Exception {
        // a system property, so that every Robolectric sandbox of this JVM sees the running server
        String running = System.getProperty("standin.address");
        if (running != null) return running;
        File classes = new File(ClassLoader.getSystemResource("standin/StandInServer.class").toURI())
                .getParentFile().getParentFile();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", classes.getPath()));
        for (String key : new String[]{"standin.data", "standin.keystore", "jdk.net.hosts.file"}) {
            if (System.getProperty(key) != null) command.add("-D" + key + "=" + System.getProperty(key));
        }
        command.addAll(List.of(StandInServer.class.getName(), "--until-stdin-closes"));
        Process server = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith(STARTED)) throw new IOException("the stand-in server did not start");
        String address = line.substring(STARTED.length()).split(",")[0];
        System.setProperty("standin.address", address);
        return address;
    }

    /**
     * Serves on ports 80 and 443 of the first loopback address where both are free (another test JVM
     * may hold 127.0.0.1), and points the hosts file (property jdk.net.hosts.file) at that address.
     */
    private static String serve() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        StandInServer handler = new StandInServer(data());
        for (int n = 1; n < 64; n++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) n});
            HttpServer http;
            HttpsServer https;
            try {
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            } catch (BindException e) {
                if (String.valueOf(e.getMessage()).contains("denied")) throw e; // see the README
                continue;
            }
            try {
                https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                http.stop(0);
                continue;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", handler);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            String hostsFile = System.getProperty("jdk.net.hosts.file");
            if (hostsFile != null) {
                StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
                for (String name : Files.readAllLines(new File(data().getParentFile(), "hosts").toPath())) {
                    if (!name.isEmpty() && !name.startsWith("#")) hosts.append(address.getHostAddress()).append(' ').append(name).append('\n');
                }
                Files.write(new File(hostsFile).toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
            }
            return address.getHostAddress();
        }
        throw new BindException("no loopback address with free ports 80 and 443");
    }

    /** The README's start; with --until-stdin-closes (start()) it ends when its input closes. */
    public static void main(String[] args) throws Exception {
        System.out.println(STARTED + serve() + ", data " + data().getAbsolutePath());
        System.out.flush();
        if (args.length > 0 && args[0].equals("--until-stdin-closes")) {
            while (System.in.read() != -1) {
                // the starting JVM holds the other end
            }
            System.exit(0);
        }
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String page = name.toLowerCase(Locale.ROOT);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            form(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json")) {
                Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
                while (m.find()) p.put(m.group(1), m.group(2).trim());
            } else if (!type.contains("xml")) {
                form(body, p);
            }
            if (path.startsWith("/android/")) {
                update(ex, name);
                return;
            }
            switch (page) {
                case "uploadreport.aspx": report(ex, p); break;
                case "check_domain": checkDomain(ex, p.getOrDefault("domain_name", "")); break;
                case "getall": labList(ex); break;
                // licence and activation: always refused, in the form each caller reads as a refusal
                case "unlockcodemobileservice.asmx": soapRefusal(ex, body); break;
                case "keyexpirystatus.aspx": send(ex, 200, "Key Not Found / Invalid"); break;
                case "keyexpirydate.aspx": send(ex, 404, "Key Not Found / Invalid"); break;
                case "getnewkey": send(ex, 200, "application/json", "{\"status\":false,\"message\":\"Invalid Corp ID or mPin\",\"data\":[]}"); break;
                case "sendotpn.aspx": send(ex, 200, "ER#Free trial is not available"); break;
                case "keysentotp.aspx": send(ex, 200, "N"); break;
                case "sentotpdemo.aspx": send(ex, 200, "N#Free trial is not available#N"); break;
                case "verifybyrefercode.aspx": send(ex, 200, "Referral code is invalid"); break;
                // referral, account portal, OTP and profile
                case "getrefercode.aspx": referCode(ex, p.getOrDefault("txtlicense", "")); break;
                case "registerapp": register(ex, p); break;
                case "checklogin": login(ex, p.getOrDefault("userName", "")); break;
                case "checkotp": checkOtp(ex, p); break;
                case "addmobilekeytoportal": case "mobilestorage": case "updateram": case "userdatainsert":
                    keep(ex, page, body); break;
                case "forgotpasssendotp.aspx": forgotPassOtp(ex, p); break;
                case "forgotpassverifyotp.aspx": verify(ex, p.get("txtemail"), p.get("txtotpno")); break;
                case "sendotptoemailidforverify.aspx": profileOtp(ex, p.get("LicKey"), "Email", p.get("Email")); break;
                case "sendsmstomobilenoforverify.aspx": profileOtp(ex, p.get("txtLic"), "Mobile", p.get("txtMob")); break;
                case "verifyotpforverifyfeature.aspx": verify(ex, p.get("LicKey"), p.get("txtOtpno")); break;
                case "verifymobotpforverifyfeature.aspx": verify(ex, p.get("txtLic"), p.get("txtotpno")); break;
                case "update_email.aspx": updateProfile(ex, p.get("SerialNo"), "Email", p.get("NewEmail"), p.get("Otp")); break;
                case "update_mob.aspx": updateProfile(ex, p.get("SerialNo"), "Mobile", p.get("NewMob"), p.get("Otp")); break;
                default: send(ex, 404, "Not found");
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    // ---- update server: malupd.ini is the index of the .bin files of data/update/, made on each request

    private void update(HttpExchange ex, String page) throws IOException {
        File dir = new File(data, "update");
        if (page.equalsIgnoreCase("malupd.ini")) {
            File[] bins = dir.listFiles((d, n) -> n.endsWith(".bin"));
            List<String> lines = new ArrayList<>();
            long newest = 0;
            for (File bin : bins == null ? new File[0] : bins) {
                CRC32 crc = new CRC32();
                crc.update(Files.readAllBytes(bin.toPath()));
                lines.add("$" + bin.getName().replaceAll("\\.bin$", "") + "," + bin.length() + ","
                        + Long.toHexString(crc.getValue()).toUpperCase(Locale.ROOT));
                newest = Math.max(newest, bin.lastModified());
            }
            lines.sort(null);
            String signature = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(newest));
            lines.add(0, "[Version]\r\nSignature= " + signature + "\r\nFiles=" + lines.size());
            send(ex, 200, "text/plain", String.join("\r\n", lines));
            return;
        }
        File file = new File(dir, page);
        if (page.isEmpty() || !file.isFile()) {
            send(ex, 404, "Not found");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (var out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    // ---- report upload: stores the fields, answers with the report number after "Added # "

    private void report(HttpExchange ex, Map<String, String> p) throws IOException {
        String entries = p.getOrDefault("txtVirEntries", "");
        if (entries.isEmpty()) {
            send(ex, 200, "text/html", "<html><body><p><font>Report is empty</font></p></body></html>");
            return;
        }
        File dir = new File(data, "received/reports");
        dir.mkdirs();
        String[] old = dir.list();
        int number = (old == null ? 0 : old.length) + 1;
        StringBuilder text = new StringBuilder();
        for (String field : new String[]{"txtLic", "txtManuModel", "txtMob", "txtVirEntries"}) {
            text.append(field).append('=').append(p.getOrDefault(field, "")).append('\n');
        }
        Files.write(new File(dir, "report-" + number + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/html", "<html><body><p><font color=\"green\">Report Added # Report " + number
                + " received, thank you.\r\n</font></p></body></html>");
    }

    // ---- phishing check and lab list, from the lists in the data folder

    private void checkDomain(HttpExchange ex, String param) throws IOException {
        // "<uri without scheme>,<uri>": the host is the first part up to '/', ':' or '?'
        String host = param.split("[,/:?]", 2)[0].toLowerCase(Locale.ROOT);
        StringBuilder found = new StringBuilder();
        for (String[] row : rows("phishing.txt", 3)) {
            if (!host.isEmpty() && (host.equals(row[0]) || host.endsWith("." + row[0]))) {
                found.append(found.length() == 0 ? "" : ",").append(String.format(
                        "{\"domain\":\"%s\",\"c_id\":\"%s\",\"category_name\":\"%s\"}", row[0], row[1], row[2]));
            }
        }
        send(ex, 200, "application/json", found.length() > 0 ? "{\"Status\":true,\"Data\":[" + found + "]}"
                : "{\"Status\":false,\"message\":\"domain is not listed as malicious\",\"Data\":[]}");
    }

    private void labList(HttpExchange ex) throws IOException {
        StringBuilder all = new StringBuilder();
        for (String[] row : rows("labmalware.txt", 3)) {
            all.append(all.length() == 0 ? "" : ",").append(String.format(
                    "{\"Mal_Type\":\"%s\",\"Mal_Package\":\"%s\",\"Mal_Hash\":\"%s\"}", row[0], row[1], row[2]));
        }
        send(ex, 200, "application/json", all.length() > 0 ? "{\"Status\":true,\"Data\":[" + all + "]}"
                : "{\"Status\":false,\"Message\":\"No data found\"}");
    }

    // ---- activation (SOAP): the result of every call is the refusal "Invalid License Number"

    private void soapRefusal(HttpExchange ex, String body) throws IOException {
        Matcher m = Pattern.compile("Body[^>]*>\\s*<(?:\\w+:)?(\\w+)").matcher(body);
        String method = m.find() ? m.group(1) : "GetActivationCode_N";
        String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String ns = action.contains("/") ? action.substring(0, action.lastIndexOf('/')) : "";
        send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>Invalid License Number</"
                + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    // ---- referral code: one kept per licence key, with its points

    private void referCode(HttpExchange ex, String licKey) throws IOException {
        if (licKey.isBlank()) {
            send(ex, 200, "No data found");
            return;
        }
        Properties codes = load("referral.properties");
        if (!codes.containsKey(licKey)) {
            codes.setProperty(licKey, Long.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36).toUpperCase(Locale.ROOT) + "#0");
            store(codes, "referral.properties");
        }
        send(ex, 200, codes.getProperty(licKey));
    }

    // ---- account portal: accounts are data/accounts.txt and those registered through registerapp

    private void register(HttpExchange ex, Map<String, String> p) throws IOException {
        File accounts = new File(data, "received/accounts.txt");
        accounts.getParentFile().mkdirs();
        for (String field : new String[]{"email", "mobile"}) {
            String value = p.getOrDefault(field, "").trim();
            if (!value.isEmpty()) {
                Files.write(accounts.toPath(), (value + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        send(ex, 200, "text/html", "<html><body>Registered " + p.getOrDefault("name", "") + "</body></html>");
    }

    private boolean isAccount(String user) throws IOException {
        List<String> known = new ArrayList<>();
        for (String name : new String[]{"accounts.txt", "received/accounts.txt"}) {
            File file = new File(data, name);
            if (file.isFile()) known.addAll(Files.readAllLines(file.toPath()));
        }
        return !user.isBlank() && known.stream().anyMatch(user.trim()::equalsIgnoreCase);
    }

    private void login(HttpExchange ex, String user) throws IOException {
        if (isAccount(user)) {
            otp(user);
            portal(ex, "true", "1", "OTP sent to the registered e-mail / mobile number", user);
        } else {
            portal(ex, "false", "0", "User is not registered", "");
        }
    }

    private void checkOtp(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = p.getOrDefault("userName", "");
        boolean ok = isAccount(user) && p.getOrDefault("otp", "").equals(lastOtp(user));
        portal(ex, ok ? "true" : "false", ok ? "1" : "0", ok ? "OTP verified" : "Invalid OTP", ok ? user : "");
    }

    private void portal(HttpExchange ex, String status, String code, String message, String res) throws IOException {
        send(ex, 200, "application/json", String.format(
                "{\"status\":\"%s\",\"statusCode\":\"%s\",\"message\":\"%s\",\"res\":\"%s\"}", status, code, message, res));
    }

    private void keep(HttpExchange ex, String page, String body) throws IOException {
        File file = new File(data, "received/portal/" + page + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (body.replace('\n', ' ') + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        if (page.equals("userdatainsert")) send(ex, 200, "Success");
        else portal(ex, "true", "1", "Saved", "");
    }

    // ---- OTPs and profiles (sign-in and account services)

    private String otp(String id) throws IOException {
        String otp = String.format("%04d", RANDOM.nextInt(10000));
        File file = new File(data, "received/otp/" + safe(id) + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), otp.getBytes(StandardCharsets.UTF_8));
        return otp;
    }

    private String lastOtp(String id) throws IOException {
        File file = new File(data, "received/otp/" + safe(id) + ".txt");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    private void verify(HttpExchange ex, String id, String otp) throws IOException {
        String issued = lastOtp(id);
        send(ex, 200, issued == null ? "No Records Founds" : issued.equals(otp) ? "OTP Verified" : "ER#OTP invalid");
    }

    private void forgotPassOtp(HttpExchange ex, Map<String, String> p) throws IOException {
        String email = p.getOrDefault("Email", "");
        Properties profile = load("profiles/" + safe(p.get("LicKey")) + ".properties");
        if (isAccount(email) || email.equalsIgnoreCase(profile.getProperty("Email", ""))) {
            otp(email);
            send(ex, 200, "SENT");
        } else {
            send(ex, 200, "ER#Email-id is not register");
        }
    }

    private void profileOtp(HttpExchange ex, String licKey, String field, String value) throws IOException {
        if (licKey == null || licKey.isBlank() || value == null || value.isBlank()
                || (field.equals("Email") && !value.contains("@"))) {
            send(ex, 200, field.equals("Email") ? "ER#Email - id invalid" : "ER#Record not found");
            return;
        }
        String name = "profiles/" + safe(licKey) + ".properties";
        Properties profile = load(name);
        profile.setProperty(field, value.trim());
        store(profile, name);
        otp(licKey);
        send(ex, 200, "SENT");
    }

    private void updateProfile(HttpExchange ex, String licKey, String field, String value, String otp) throws IOException {
        if (licKey == null || licKey.isBlank()) {
            send(ex, 200, "ER#Serialno is empty or invalid !");
            return;
        }
        String name = "profiles/" + safe(licKey) + ".properties";
        Properties profile = load(name);
        if (profile.isEmpty()) {
            send(ex, 200, "ER#Record not found");
        } else if (value == null || value.isBlank() || otp == null || !otp.equals(lastOtp(licKey))) {
            send(ex, 200, "ER#Something went wrong,please try again");
        } else {
            profile.setProperty(field, value.trim());
            store(profile, name);
            send(ex, 200, "Updated successfully");
        }
    }

    // ---- helpers

    private List<String[]> rows(String name, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(data, name);
        for (String line : file.isFile() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
            String[] row = line.trim().split("\\s*,\\s*");
            if (!line.startsWith("#") && row.length == columns) rows.add(row);
        }
        return rows;
    }

    private Properties load(String name) throws IOException {
        Properties props = new Properties();
        File file = new File(data, "received/" + name);
        if (file.isFile()) try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    private void store(Properties props, String name) throws IOException {
        File file = new File(data, "received/" + name);
        file.getParentFile().mkdirs();
        try (var out = Files.newOutputStream(file.toPath())) {
            props.store(out, null);
        }
    }

    /** A sent name as a file name: only letters, digits, '@', '.', '-' and '_'. */
    private static String safe(String id) {
        return String.valueOf(id).trim().replaceAll("[^\\w@.-]", "_");
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (var out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
