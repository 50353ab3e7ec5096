package stubserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN for the app's REST service and the portal's contacts API, which can't be had here.
 * It serves every endpoint of AppUrls over real HTTP on 127.0.0.1, with its state in memory:
 * accounts, sessions (returned in the Token header, sent back as Cookie JSESSIONID), trips and SOS
 * messages. Reference data comes from stubs/data and the app's own res/raw files.
 * Run: java stubserver.StubServer [port]  (0 or nothing: a free port).
 */
public class StubServer extends NanoHTTPD {

    public static final String REST_PATH = "/mne.mobile/registoviagem/services/rest/";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final List<String> STATE_FIELDS =
            Arrays.asList("confirmada", "cancelada", "dataConfirmacao", "dataCancelamento");

    private final ObjectMapper mapper = new ObjectMapper();
    private final File root;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Long, Map<String, Object>> trips = new LinkedHashMap<>();
    private final List<Map<String, Object>> sosMessages = new ArrayList<>();
    private long nextUserId = 1;
    private long nextTripId = 1;

    /** root: the project folder, holding stubs/data and src/main/res/raw. */
    public StubServer(int port, File root) {
        super("127.0.0.1", port);
        this.root = root;
    }

    /** Starts a server on a free port, serving from the current folder. */
    public static StubServer startLocal() throws IOException {
        StubServer server = new StubServer(0, new File("."));
        server.start(SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public synchronized List<Map<String, Object>> getSosMessages() {
        return new ArrayList<>(sosMessages);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File("."));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Stub service on " + server.getBaseUrl());
    }

    /** The client does not decompress, so answers are never gzipped. */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            String uri = session.getUri();
            if (uri.equals("/contactsapiv2")) {
                return json(raw("contactsapiv2.json"));
            }
            if (!uri.startsWith(REST_PATH)) {
                return error(Response.Status.NOT_FOUND, "Sem serviço: " + uri);
            }
            String endpoint = uri.substring(REST_PATH.length());
            Map<String, Object> body = readBody(session);
            String user = sessions.get(sessionToken(session));

            switch (endpoint) {
                case "securityservice/restLogin": return login(session);
                case "securityservice/creatUser": return creatUser(body);
                case "securityservice/recuperarPassword": return recuperarPassword(body);
                case "generalservice/listaPaises": return json(data("paises.json"));
                case "generalservice/listaTipoViagem": return json(data("tiposViagem.json"));
                case "generalservice/listaMsgBoasVindas": return json(data("boasVindas.json"));
                case "generalservice/getConfigurations": return json(data("configurations.json"));
                case "generalservice/paisTemConsulado": return paisTemConsulado(body);
                case "generalservice/listaAlertas": return json(raw("listaalertas.json"));
                case "generalservice/listaInfoViajante": return json(raw("listainfoviajante.json"));
                case "generalservice/listaInfoPais": return json(raw("listainfopais.json"));
                case "generalservice/enviarSosNew": return enviarSos(body, user);
                default: break;
            }
            // Every other endpoint needs a live session.
            if (user == null) {
                Response r = error(Response.Status.FORBIDDEN, "Sessão expirada");
                r.addHeader("WWW-Authenticate", "Bearer realm=\"registoviajante\"");
                return r;
            }
            switch (endpoint) {
                case "securityservice/verificarSessao": return sucesso(true, "Sessão válida");
                case "securityservice/logout":
                    sessions.remove(sessionToken(session));
                    return json("{}");
                case "securityservice/updateUser": return updateUser(user, body);
                case "securityservice/deleteUser": return deleteUser(user);
                case "securityservice/generatePDF": return pdf(user);
                case "viagensservice/listaViagens": return listaViagens(user);
                case "viagensservice/criarViagem": return criarViagem(user, body);
                case "viagensservice/alterarViagem": return alterarViagem(user, body, null);
                case "viagensservice/confirmarViagem": return alterarViagem(user, body, "confirmada");
                case "viagensservice/cancelarViagem": return alterarViagem(user, body, "cancelada");
                default: return error(Response.Status.NOT_FOUND, "Sem serviço: " + endpoint);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return error(Response.Status.INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
    }

    // region accounts and sessions

    private Response login(IHTTPSession session) throws IOException {
        String auth = session.getHeaders().get("authorizationarmis");
        if (auth != null && auth.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int sep = pair.indexOf(':');
            Map<String, Object> u = sep < 0 ? null : users.get(pair.substring(0, sep));
            if (u != null && pair.substring(sep + 1).equals(u.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, (String) u.get("username"));
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("wasSuccessful", true);
                out.put("username", u.get("username"));
                out.put("roles", new String[]{"VIAJANTE"});
                out.put("utilizador", utilizador(u));
                Response r = json(mapper.writeValueAsString(out));
                r.addHeader("Token", token);
                return r;
            }
        }
        Response r = error(Response.Status.UNAUTHORIZED, "Credenciais inválidas");
        r.addHeader("WWW-Authenticate", "Basic realm=\"registoviajante\"");
        return r;
    }

    /** The account as the client's Utilizador reads it, without the password. */
    private Map<String, Object> utilizador(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.remove("password");
        return out;
    }

    private Response creatUser(Map<String, Object> body) throws IOException {
        String username = (String) body.get("username");
        if (username == null || username.isEmpty() || body.get("password") == null) {
            return sucesso(false, "O e-mail e a palavra-passe são obrigatórios.");
        }
        if (users.containsKey(username)) {
            return sucesso(false, "Já existe uma conta com o e-mail " + username + ".");
        }
        Map<String, Object> u = new LinkedHashMap<>(body);
        u.put("id", String.valueOf(nextUserId++));
        if (Boolean.TRUE.equals(u.get("privacyPolicy"))) {
            u.put("datePrivacyPolicy", now());
        }
        users.put(username, u);
        return sucesso(true, "Conta criada.");
    }

    private Response updateUser(String user, Map<String, Object> body) throws IOException {
        Map<String, Object> u = users.remove(user);
        for (Map.Entry<String, Object> e : body.entrySet()) {
            // The id is the server's; a null password means "unchanged".
            if (!e.getKey().equals("id") && !(e.getKey().equals("password") && e.getValue() == null)) {
                u.put(e.getKey(), e.getValue());
            }
        }
        if (Boolean.TRUE.equals(u.get("privacyPolicy")) && u.get("datePrivacyPolicy") == null) {
            u.put("datePrivacyPolicy", now());
        }
        String username = (String) u.get("username");
        users.put(username, u);
        if (!username.equals(user)) {
            sessions.replaceAll((token, name) -> name.equals(user) ? username : name);
            trips.values().forEach(t -> { if (user.equals(t.get("owner"))) t.put("owner", username); });
        }
        return sucesso(true, "Dados atualizados.");
    }

    private Response deleteUser(String user) throws IOException {
        users.remove(user);
        trips.values().removeIf(t -> user.equals(t.get("owner")));
        sessions.values().removeIf(user::equals);
        return sucesso(true, "Conta apagada.");
    }

    private Response recuperarPassword(Map<String, Object> body) throws IOException {
        String username = (String) body.get("username");
        if (username == null || !users.containsKey(username)) {
            return error(Response.Status.BAD_REQUEST, "Utilizador desconhecido");
        }
        System.out.println("[stub] recuperarPassword: e-mail de recuperação para " + username);
        return sucesso(true, "E-mail enviado.");
    }

    // endregion

    // region trips

    private Response listaViagens(String user) throws IOException {
        Map<Long, String> nomes = new HashMap<>();
        for (Map<String, Object> p : list(data("paises.json"))) {
            nomes.put(((Number) p.get("id")).longValue(), (String) p.get("name"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : trips.values()) {
            if (user.equals(t.get("owner"))) {
                Map<String, Object> v = new LinkedHashMap<>(t);
                v.remove("owner");
                v.put("paisOrigemTxt", nomes.get(id(t.get("idPaisOrigem"))));
                v.put("paisDestinoTxt", nomes.get(id(t.get("idPaisDestino"))));
                out.add(v);
            }
        }
        return json(mapper.writeValueAsString(out));
    }

    private Response criarViagem(String user, Map<String, Object> body) throws IOException {
        Map<String, Object> t = new LinkedHashMap<>(body);
        long id = nextTripId++;
        t.put("id", id);
        t.put("owner", user);
        trips.put(id, t);
        return sucesso(true, "Viagem registada.");
    }

    /**
     * Changes one of the user's trips to the fields sent; state "confirmada" or "cancelada" then
     * sets that state and its date, whatever state fields were sent.
     */
    private Response alterarViagem(String user, Map<String, Object> body, String state) throws IOException {
        Map<String, Object> t = trips.get(id(body.get("id")));
        if (t == null || !user.equals(t.get("owner"))) {
            return error(Response.Status.NOT_FOUND, "Viagem desconhecida");
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!e.getKey().equals("id") && (state == null || !STATE_FIELDS.contains(e.getKey()))) {
                t.put(e.getKey(), e.getValue());
            }
        }
        if (state != null) {
            t.put(state, true);
            t.put(state.equals("confirmada") ? "dataConfirmacao" : "dataCancelamento", now());
        }
        return sucesso(true, "Viagem atualizada.");
    }

    // endregion

    private Response paisTemConsulado(Map<String, Object> body) throws IOException {
        Long id = id(body.get("id"));
        boolean status = true;
        for (Map<String, Object> p : list(data("paises.json"))) {
            if (id != null && id == ((Number) p.get("id")).longValue()) {
                status = Boolean.TRUE.equals(p.get("consulado"));
            }
        }
        Map<String, Object> conf = mapper.readValue(data("configurations.json"), Map.class);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("mensagem", conf.get("mensagemSemConsulado"));
        out.put("consoladoSemRepresentacaoHyperlink1", conf.get("consoladoSemRepresentacaoHyperlink1"));
        out.put("consoladoSemRepresentacaoHyperlink2", conf.get("consoladoSemRepresentacaoHyperlink2"));
        return json(mapper.writeValueAsString(out));
    }

    private Response enviarSos(Map<String, Object> body, String user) throws IOException {
        Map<String, Object> sos = new LinkedHashMap<>(body);
        sos.put("utilizador", user);
        sos.put("data", now());
        sosMessages.add(sos);
        System.out.println("[stub] SOS recebido: " + sos);
        return sucesso(true, "Mensagem de SOS recebida.");
    }

    /** A one-page PDF listing the user's data and trips. */
    private Response pdf(String user) {
        Map<String, Object> u = users.get(user);
        List<String> lines = new ArrayList<>();
        lines.add("Relatorio de dados - " + now());
        for (String k : new String[]{"name", "email", "telefone", "tipoDocumento", "numeroDocumento", "moradaCampo1", "moradaCampo2"}) {
            lines.add(k + ": " + (u.get(k) == null ? "" : u.get(k)));
        }
        for (Map<String, Object> t : trips.values()) {
            if (user.equals(t.get("owner"))) {
                lines.add("Viagem " + t.get("id") + ": " + t.get("dataPartida") + " a " + t.get("dataRegresso"));
            }
        }
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL");
        for (String line : lines) {
            String ascii = Normalizer.normalize(line, Normalizer.Form.NFD).replaceAll("[^\\x20-\\x7E]", "");
            text.append(" (").append(ascii.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        byte[] bytes = pdf.toString().getBytes(StandardCharsets.US_ASCII);
        return newFixedLengthResponse(Response.Status.OK, "application/pdf", new ByteArrayInputStream(bytes), bytes.length);
    }

    // region helpers

    private static String sessionToken(IHTTPSession session) {
        String cookie = session.getHeaders().get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    return part.trim().substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private Map<String, Object> readBody(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        if (length == null || Integer.parseInt(length) == 0) {
            return new HashMap<>();
        }
        byte[] bytes = new byte[Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(bytes);
        return mapper.readValue(new String(bytes, StandardCharsets.UTF_8), Map.class);
    }

    private static Long id(Object value) {
        return value == null ? null : Long.valueOf(value.toString());
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, "stubs/data/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private String raw(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, "src/main/res/raw/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String json) throws IOException {
        return mapper.readValue(json, List.class);
    }

    private Response sucesso(boolean sucesso, String message) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sucess", sucesso);
        out.put("message", message);
        return json(mapper.writeValueAsString(out));
    }

    private Response error(Response.Status status, String mensagem) {
        return newFixedLengthResponse(status, JSON, "{\"tipo\":\"" + status.name() + "\",\"mensagem\":\"" + mensagem.replace("\"", "'") + "\"}");
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, JSON, body);
    }

    // endregion
}
