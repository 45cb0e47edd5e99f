// Stand-in for the company's REST server that the app's RestApi talks to: users, tokens, profiles,
// companies (logos served back by URL), surveys with their items and photos, and an outbox of the
// e-mails it would send, all kept in memory. Run main() to start it on 8765 with the weather stand-in on 8766.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class ServerStandIn {

    static final long EXPIRES_IN = 7200;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static ServerStandIn running;

    private final HttpServer server;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Long, Company> companies = new HashMap<>();
    private final Map<Long, Survey> surveys = new LinkedHashMap<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final List<String> startedSurveying = new ArrayList<>();
    private int failItemsFrom = -1;
    private long nextId = 1;

    public static class User {
        public long id;
        public String name, email, password, uniqueId;
        public boolean allowCompanyView;
        public Company company;
    }

    public static class Company {
        public long id;
        public String name, streetAddress, county, postcode;
        public byte[] logo;
    }

    public static class Survey {
        public long id, userId;
        /** the "survey" object of POST /surveys as sent (general, template settings, preamble) */
        public JsonObject attributes;
        public String status;
        public List<Item> items = new ArrayList<>();
        public List<String> legalExceptions = new ArrayList<>();
    }

    public static class Item {
        public String buildingType, text, description, floorNumber, status;
        public List<byte[]> photos = new ArrayList<>();
    }

    public static class Mail {
        public String to, subject, body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    private static class Token {
        long userId, createdAt;
    }

    private ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized ServerStandIn start(int port) throws IOException {
        running = new ServerStandIn(port);
        return running;
    }

    public void stop() {
        server.stop(0);
    }

    /** The e-mails the running server has sent, oldest first. */
    public static List<Mail> outbox() {
        synchronized (running) {
            return new ArrayList<>(running.outbox);
        }
    }

    /** The running server's surveys of the user with this e-mail. */
    public static List<Survey> surveysOf(String email) {
        synchronized (running) {
            List<Survey> list = new ArrayList<>();
            User user = running.userByEmail(email);
            for (Survey survey : running.surveys.values()) {
                if (user != null && survey.userId == user.id) {
                    list.add(survey);
                }
            }
            return list;
        }
    }

    /** The running server's user with this e-mail, or null. */
    public static User user(String email) {
        synchronized (running) {
            return running.userByEmail(email);
        }
    }

    /** The addresses users reported starting to survey, oldest first. */
    public static List<String> startedSurveying() {
        synchronized (running) {
            return new ArrayList<>(running.startedSurveying);
        }
    }

    /** Makes adding items answer 500 while a survey holds at least this many items (-1: never), as a failing server would; 0 fails the legal exceptions too. */
    public static void failItemsFromForTest(int count) {
        synchronized (running) {
            running.failItemsFrom = count;
        }
    }

    public static void main(String[] args) throws IOException {
        start(8765);
        WeatherStandIn.start(8766);
        System.out.println("Server stand-in on http://localhost:8765, weather stand-in on http://localhost:8766");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String route = method + " " + exchange.getRequestURI().getPath().replaceAll("/\\d+", "/*");
        synchronized (this) {
            try {
                if (route.equals("GET /companies/*/logo.jpg")) {
                    Company company = companies.get(Long.parseLong(path[2]));
                    if (company == null || company.logo == null) {
                        WeatherStandIn.send(exchange, 404, error("Logo not found"));
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                        exchange.sendResponseHeaders(200, company.logo.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(company.logo);
                        }
                    }
                    return;
                }
                Answer answer = route(route, path, body, exchange);
                WeatherStandIn.send(exchange, answer.code, answer.json);
            } catch (RuntimeException e) {
                WeatherStandIn.send(exchange, 400, error("Bad request: " + e.getMessage()));
            }
        }
    }

    private static class Answer {
        final int code;
        final JsonElement json;

        Answer(int code, JsonElement json) {
            this.code = code;
            this.json = json;
        }
    }

    private Answer route(String route, String[] path, String body, HttpExchange exchange) {
        Map<String, String> form = WeatherStandIn.query(body);
        switch (route) {
            case "POST /oauth/token":
                return login(form);
            case "POST /users":
                return register(form);
            case "POST /passwords":
                return remindPassword(form.get("email"));
            case "GET /outbox":
                JsonArray mails = new JsonArray();
                for (Mail mail : outbox) {
                    JsonObject json = new JsonObject();
                    json.addProperty("to", mail.to);
                    json.addProperty("subject", mail.subject);
                    json.addProperty("body", mail.body);
                    mails.add(json);
                }
                return new Answer(200, mails);
        }
        User user = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return new Answer(401, error("Invalid token"));
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        switch (route) {
            case "GET /profile":
                return new Answer(200, profile(user, host));
            case "PUT /profile":
                return updateProfile(user, form, host);
            case "PUT /company":
                return updateCompany(user, form, host);
            case "POST /notifications/start_surveying":
                startedSurveying.add(form.get("street_address"));
                return success();
            case "GET /surveys":
                JsonArray list = new JsonArray();
                for (Survey survey : surveys.values()) {
                    if (survey.userId == user.id) {
                        list.add(surveyJson(survey));
                    }
                }
                return new Answer(200, list);
            case "POST /surveys":
                return createSurvey(user, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("survey"));
        }
        if (!route.startsWith(exchange.getRequestMethod() + " /surveys/*")) {
            return new Answer(404, error("No such endpoint: " + route));
        }
        Survey survey = surveys.get(Long.parseLong(path[2]));
        if (survey == null || survey.userId != user.id) {
            return new Answer(404, error("Survey not found"));
        }
        switch (route) {
            case "DELETE /surveys/*":
                surveys.remove(survey.id);
                return success();
            case "POST /surveys/*/email":
                outbox.add(new Mail(user.email, "Your survey of " + string(survey.attributes, "street_address"),
                        surveyReport(survey)));
                return success();
            case "POST /surveys/*/building_items":
                if (failItemsFrom >= 0 && survey.items.size() >= failItemsFrom) {
                    return new Answer(500, error("Internal error"));
                }
                return addItems(survey, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("survey"));
            case "POST /surveys/*/legal_exceptions":
                // failing from the first item fails the legal exceptions sent before it too
                if (failItemsFrom == 0) {
                    return new Answer(500, error("Internal error"));
                }
                survey.legalExceptions.clear();
                for (JsonElement value : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("legal_exceptions")) {
                    survey.legalExceptions.add(value.getAsString());
                }
                JsonObject json = new JsonObject();
                json.addProperty("id", survey.id);
                json.add("legal_exceptions", JsonParser.parseString(body).getAsJsonObject().get("legal_exceptions"));
                return new Answer(200, json);
        }
        return new Answer(404, error("No such endpoint: " + route));
    }

    private Answer login(Map<String, String> form) {
        if (!"password".equals(form.get("grant_type"))) {
            return new Answer(400, error("unsupported_grant_type"));
        }
        User user = userByEmail(form.get("email"));
        if (user == null || !user.password.equals(form.get("password"))) {
            return new Answer(401, error("invalid_grant"));
        }
        Token token = new Token();
        token.userId = user.id;
        token.createdAt = System.currentTimeMillis() / 1000;
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, token);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("token_type", "bearer");
        json.addProperty("expires_in", EXPIRES_IN);
        json.addProperty("created_at", token.createdAt);
        return new Answer(200, json);
    }

    private Answer register(Map<String, String> form) {
        String name = form.get("name"), email = form.get("email"), password = form.get("password");
        JsonArray messages = new JsonArray();
        if (name == null || name.trim().isEmpty()) {
            messages.add("Name can't be blank");
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            messages.add("Email is invalid");
        } else if (userByEmail(email) != null) {
            messages.add("Email has already been taken");
        }
        if (password == null || password.length() < 8) {
            messages.add("Password is too short (minimum is 8 characters)");
        }
        if (messages.size() > 0) {
            JsonObject json = new JsonObject();
            json.add("message", messages);
            return new Answer(422, json);
        }
        User user = new User();
        user.id = nextId++;
        user.name = name.trim();
        user.email = email;
        user.password = password;
        user.uniqueId = String.format("SU-%04d", user.id);
        users.put(user.id, user);
        outbox.add(new Mail(email, "Confirm your account", "Hello " + user.name + ", please confirm your account."));
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        return new Answer(201, json);
    }

    private Answer remindPassword(String email) {
        User user = userByEmail(email);
        if (user == null) {
            return new Answer(404, error("Email not found"));
        }
        outbox.add(new Mail(user.email, "Password reminder",
                "Hello " + user.name + ", your reset code is " + UUID.randomUUID().toString().substring(0, 8) + "."));
        return success();
    }

    private Answer updateProfile(User user, Map<String, String> form, String host) {
        String name = form.get("name"), email = form.get("email");
        if (name != null && name.trim().isEmpty()) {
            return new Answer(422, error("Name can't be blank"));
        }
        if (email != null && !EMAIL.matcher(email).matches()) {
            return new Answer(422, error("Email is invalid"));
        }
        User owner = userByEmail(email);
        if (owner != null && owner != user) {
            return new Answer(422, error("Email has already been taken"));
        }
        if (name != null) {
            user.name = name.trim();
        }
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            user.email = email;
            outbox.add(new Mail(email, "Confirm your new email", "Hello " + user.name + ", please confirm your new email."));
        }
        if (form.get("allow_company_view") != null) {
            user.allowCompanyView = Boolean.parseBoolean(form.get("allow_company_view"));
        }
        return new Answer(200, profile(user, host));
    }

    private Answer updateCompany(User user, Map<String, String> form, String host) {
        String name = form.get("company_name");
        if (name == null || name.trim().isEmpty()) {
            return new Answer(422, error("Company name can't be blank"));
        }
        Company company = user.company;
        if (company == null) {
            company = new Company();
            company.id = nextId++;
            companies.put(company.id, company);
        }
        company.name = name;
        company.streetAddress = form.get("street_address");
        company.county = form.get("county");
        company.postcode = form.get("postcode");
        if (form.get("logo") != null) {
            company.logo = Base64.getMimeDecoder().decode(form.get("logo"));
        }
        user.company = company;
        return new Answer(200, companyJson(company, host));
    }

    private Answer createSurvey(User user, JsonObject attributes) {
        for (String key : new String[]{"street_address", "county", "postcode", "building_type"}) {
            if (string(attributes, key) == null || string(attributes, key).trim().isEmpty()) {
                return new Answer(422, error(key + " can't be blank"));
            }
        }
        Survey survey = new Survey();
        survey.id = nextId++;
        survey.userId = user.id;
        survey.attributes = attributes;
        surveys.put(survey.id, survey);
        return new Answer(200, surveyJson(survey));
    }

    private Answer addItems(Survey survey, JsonObject attributes) {
        List<Item> items = new ArrayList<>();
        for (JsonElement element : attributes.getAsJsonArray("building_items_attributes")) {
            JsonObject json = element.getAsJsonObject();
            Item item = new Item();
            item.buildingType = string(json, "building_type");
            item.text = string(json, "text");
            item.description = string(json, "description");
            item.floorNumber = string(json, "floor_number");
            item.status = string(attributes, "status");
            if (json.has("building_item_images_attributes")) {
                for (JsonElement image : json.getAsJsonArray("building_item_images_attributes")) {
                    item.photos.add(Base64.getMimeDecoder().decode(image.getAsJsonObject().get("image").getAsString()));
                }
            }
            items.add(item);
        }
        survey.items.addAll(items);
        survey.status = string(attributes, "status");
        return success();
    }

    private User authorize(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(header.substring("Bearer ".length()));
        if (token == null || System.currentTimeMillis() / 1000 > token.createdAt + EXPIRES_IN) {
            return null;
        }
        return users.get(token.userId);
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject profile(User user, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("unique_id", user.uniqueId);
        json.addProperty("allow_company_view", user.allowCompanyView);
        json.add("company", user.company == null ? JsonNull.INSTANCE : companyJson(user.company, host));
        return json;
    }

    private static JsonObject companyJson(Company company, String host) {
        JsonObject json = new JsonObject();
        json.addProperty("id", company.id);
        json.addProperty("company_name", company.name);
        json.addProperty("street_address", company.streetAddress);
        json.addProperty("county", company.county);
        json.addProperty("postcode", company.postcode);
        json.addProperty("company_logo", company.logo == null ? null : host + "/companies/" + company.id + "/logo.jpg");
        return json;
    }

    /** A survey in the Gson shape of the app's models.Survey, General and Preamble. */
    private static JsonObject surveyJson(Survey survey) {
        JsonObject a = survey.attributes;
        JsonObject general = new JsonObject();
        general.addProperty("streetAddress", string(a, "street_address"));
        general.addProperty("county", string(a, "county"));
        general.addProperty("postCode", string(a, "postcode"));
        general.addProperty("buildingType", string(a, "building_type"));
        general.add("numberOfFloors", a.get("number_of_floors"));
        general.add("includeGarage", a.get("include_garage"));
        general.add("includeGarden", a.get("include_garden"));
        general.add("isOutsideParkingAvailable", a.get("outside_parking_available"));
        JsonObject json = new JsonObject();
        json.addProperty("id", survey.id);
        json.addProperty("progress", "completed".equals(survey.status) ? 100 : 0);
        json.add("general", general);
        if (a.has("survey_preamble_attributes")) {
            JsonObject preambleAttributes = a.getAsJsonObject("survey_preamble_attributes");
            JsonObject preamble = new JsonObject();
            preamble.addProperty("preamble", string(preambleAttributes, "preamble"));
            preamble.addProperty("weatherCondition", string(preambleAttributes, "weather_condition"));
            json.add("preamble", preamble);
        }
        return json;
    }

    private static String surveyReport(Survey survey) {
        StringBuilder report = new StringBuilder("Survey of " + string(survey.attributes, "street_address") + ", "
                + string(survey.attributes, "county") + " " + string(survey.attributes, "postcode") + "\n");
        if (survey.attributes.has("survey_preamble_attributes")) {
            report.append("Preamble: ").append(string(survey.attributes.getAsJsonObject("survey_preamble_attributes"), "preamble")).append('\n');
        }
        for (Item item : survey.items) {
            report.append(item.buildingType).append(" (floor ").append(item.floorNumber).append("): ")
                    .append(item.text).append(", ").append(item.photos.size()).append(" photo(s)\n");
        }
        if (!survey.legalExceptions.isEmpty()) {
            report.append("Legal exceptions: ").append(String.join(", ", survey.legalExceptions)).append('\n');
        }
        return report.toString();
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static Answer success() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        return new Answer(200, json);
    }
}
