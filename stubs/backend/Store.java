// Part of the stand-in backend (see BackendServer): its in-memory tables.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of JSON objects by kind ("user", "student", ...), each row keyed by its id. Ids are
 * decimal strings from one counter. Callers hold the server's lock.
 */
public class Store {

    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();
    private int nextId = 1;

    public String newId() {
        return String.valueOf(nextId++);
    }

    private Map<String, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Stores the row under a new id, written to its field idField; returns the row. */
    public JsonObject add(String kind, String idField, JsonObject row) {
        String id = newId();
        row.addProperty(idField, id);
        table(kind).put(id, row);
        return row;
    }

    /** Stores the row under the given id (replacing any). */
    public JsonObject put(String kind, String id, JsonObject row) {
        table(kind).put(id, row);
        return row;
    }

    public JsonObject get(String kind, String id) {
        return id == null ? null : table(kind).get(id);
    }

    public JsonObject remove(String kind, String id) {
        return table(kind).remove(id);
    }

    /** The rows that match, in insertion order. */
    public List<JsonObject> find(String kind, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(kind).values()) if (filter.test(row)) out.add(row);
        return out;
    }

    public JsonObject first(String kind, Predicate<JsonObject> filter) {
        List<JsonObject> rows = find(kind, filter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(String kind, Predicate<JsonObject> filter) {
        return find(kind, filter).size();
    }

    /** A field as text, null when absent. */
    public static String s(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static boolean is(JsonObject row, String field, String value) {
        return value != null && value.equals(s(row, field));
    }

    public static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        for (int i = from; i < rows.size() && i < from + pageSize; i++) list.add(rows.get(i));
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("pageIndex", pageIndex);
        page.addProperty("pageSize", pageSize);
        page.addProperty("total", rows.size());
        return page;
    }

    /** "yyyy-MM-dd HH:mm:ss" dates compare as text; an empty or null bound is open. */
    public static boolean between(String date, String begin, String end) {
        return date != null && (begin == null || begin.isEmpty() || date.compareTo(begin) >= 0)
                && (end == null || end.isEmpty() || date.compareTo(end) <= 0);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
