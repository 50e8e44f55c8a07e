package com.brarira.packengine.pack.loader;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;

/**
 * Strict, friendly reader for PackEngine {@code .json} files.
 *
 * <p>{@link PackJson#read(Path)} only parses the text; every field is read by the methods
 * below against a <em>string</em> field name. A {@code PackJson} validates <em>eagerly</em>
 * as each value is read and throws {@link PackLoadException} naming the file, the field,
 * and what was expected, instead of letting a wrong type surface as a raw Gson error.
 *
 * <p>A malformed-JSON parse error is mapped back to the source line Gson reports, and a
 * field error names the field and the line that defines it. {@code read} keeps the source
 * text to provide that context.
 *
 * <p>Required fields throw when absent ({@link #requireString}); optional fields fall back
 * to the given default when absent, but still throw when present with the wrong type.
 */
public final class PackJson {

    /** A plain Gson instance for raw parsing; all field semantics are ours, not Gson's. */
    private static final Gson GSON = new Gson();

    private final JsonObject json;
    /**
     * The source text split into lines, where index i holds line i+1; used only to find keys and
     * to quote lines in error messages.
     */
    private final List<String> lines;
    /** The file name shown in error messages, e.g. {@code pack.json}. */
    private final String fileName;

    /**
     * Instances are only built through read, which guarantees json is a non-null object.
     */
    private PackJson(JsonObject json, List<String> lines, String fileName) {
        this.json = json;
        this.lines = lines;
        this.fileName = fileName;
    }

    /** Reads and parses {@code path}, retaining its source lines for line-numbered errors. */
    public static PackJson read(Path path) throws IOException {
        // The whole file is read as UTF-8 text first so the same text can be both parsed and kept
        // for line lookups.
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        // The -1 limit keeps trailing empty lines, so the list lines up with the line numbers Gson
        // reports. A CRLF file leaves "\r" on each line, which is stripped when the line is
        // quoted.
        List<String> lines = List.of(text.split("\n", -1));
        String fileName = path.getFileName().toString();
        JsonElement parsed;
        try {
            parsed = GSON.fromJson(text, JsonElement.class);
        } catch (JsonParseException e) {
            // Map Gson's "line X column Y" back to the exact source line so the dump is precise.
            throw syntaxError(fileName, lines, e);
        }
        // Gson yields null for empty or whitespace-only input and a JsonNull for a literal null.
        // Both are rejected before the object check.
        if (parsed == null || parsed.isJsonNull()) {
            throw new PackLoadException(fileName + " — file is empty or contains only 'null'.");
        }
        if (!parsed.isJsonObject()) {
            throw new PackLoadException(fileName + " — top-level JSON must be an object '{ ... }', but was "
                    + describe(parsed) + ".");
        }
        return new PackJson(parsed.getAsJsonObject(), lines, fileName);
    }

    /** The name of the file this reader was parsed from, e.g. {@code pack.json}. */
    public String fileName() {
        return fileName;
    }

    /**
     * The 1-based line of the first {@code "key":} occurrence in the source, or {@code -1}
     * when it can't be located.
     */
    public int lineOf(String key) {
        // Requires the quoted key followed by optional whitespace and a colon, so a string value
        // equal to the key doesn't match. Pattern.quote makes dots and brackets in the key
        // literal.
        Pattern p = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:");
        // The search ignores nesting: the first line with that key anywhere in the file wins. A
        // path such as items[0].effects never appears in the source, so it yields -1.
        for (int i = 0; i < lines.size(); i++) {
            if (p.matcher(lines.get(i)).find()) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * An explicit null counts as absent, so every optional reader returns its fallback for "key":
     * null.
     */
    public boolean has(String key) {
        return json.has(key) && !json.get(key).isJsonNull();
    }

    /**
     * Like {@link #has}, but requires the field to be a <em>string</em> equal to {@code value};
     * a non-string value yields {@code false} instead of throwing.
     */
    public boolean hasStringValue(String key, String value) {
        return has(key) && isString(json.get(key)) && json.get(key).getAsString().equals(value);
    }

    /** {@code true} when {@code key} is present, non-null, and a <em>number</em> (any range). */
    public boolean hasNumber(String key) {
        return has(key) && isNumber(json.get(key));
    }

    // -- internal navigation ------------------------------------------------------------------

    private JsonElement require(String key) {
        // Missing and explicit null are reported separately, so the message says which one the
        // author wrote.
        if (!json.has(key)) {
            throw error(key, "is required but missing");
        }
        JsonElement el = json.get(key);
        if (el.isJsonNull()) {
            throw error(key, "is required but set to null");
        }
        return el;
    }

    // -- mandatory readers (throw when absent) ------------------------------------------------

    public String requireString(String key) {
        JsonElement el = require(key);
        if (!isString(el)) {
            throw error(key, "must be a string, but was " + describe(el));
        }
        String s = el.getAsString();
        // Whitespace-only strings count as empty too.
        if (s.isBlank()) {
            throw error(key, "must not be empty");
        }
        return s;
    }

    // -- optional readers (fall back to the given default when absent) -------------------------

    public String optString(String key, String fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (!isString(el)) {
            throw error(key, "must be a string, but was " + describe(el));
        }
        // Unlike requireString, this returns blank strings as they are.
        return el.getAsString();
    }

    public int optInt(String key, int fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (!isNumber(el)) {
            throw error(key, "must be a whole number, but was " + describe(el));
        }
        try {
            // Going through BigDecimal makes intValueExact reject fractions and overflow instead
            // of truncating. For example, 2.0 gives 2, but 2.5 or 3000000000 fail.
            return el.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw error(key, "must be a whole number in the 32-bit integer range");
        }
    }

    public float optFloat(String key, float fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (!isNumber(el)) {
            throw error(key, "must be a number, but was " + describe(el));
        }
        // There is no range check here: a number beyond float range, such as 1e40, reads as
        // infinity.
        return el.getAsFloat();
    }

    public boolean optBoolean(String key, boolean fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (!isBoolean(el)) {
            throw error(key, "must be true or false, but was " + describe(el));
        }
        return el.getAsBoolean();
    }

    /**
     * Reads a {@code "namespace:path"} location, validating only its shape, not whether
     * anything is registered under it.
     */
    public Identifier requireResourceLocation(String key) {
        String raw = requireString(key);
        try {
            return Identifier.parse(raw);
        } catch (IdentifierException e) {
            throw error(key, "is not a valid resource location: \"" + raw
                    + "\"\n    (allowed: lowercase a-z, 0-9, '_', '.', '-', '/', and a single ':' separating namespace:path)");
        }
    }

    /** {@link #requireResourceLocation} for an optional field that defaults to {@code fallback}. */
    public Identifier optResourceLocation(String key, Identifier fallback) {
        // A value that is present but non-string or blank is an error, not the fallback.
        if (!has(key)) {
            return fallback;
        }
        return requireResourceLocation(key);
    }

    /**
     * Parses an enum from a string by constant name (case-insensitive — accepts {@code "infinite"},
     * {@code "Infinite"}, {@code "INFINITE"}). Throws a clear error listing the valid values on a typo.
     */
    public <E extends Enum<E>> E optEnum(String key, Class<E> enumType, E fallback) {
        if (!has(key)) {
            return fallback;
        }
        // Reuses requireString, so a blank or non-string value is an error rather than the
        // fallback.
        String raw = requireString(key);
        try {
            // Locale.ROOT keeps case mapping independent of the system locale. Under a Turkish
            // locale, "infinite" would otherwise not upper-case to INFINITE.
            return Enum.valueOf(enumType, raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw error(key, "has unknown value \"" + raw + "\"\n    valid values: " + validValues(enumType));
        }
    }

    /** A fixed-size array of numbers. */
    public float[] optFloatArray(String key, int size, float[] fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (!el.isJsonArray()) {
            throw error(key, "must be an array of " + size + " numbers, but was " + describe(el));
        }
        JsonArray arr = el.getAsJsonArray();
        // The length must match exactly; nothing is padded or truncated.
        if (arr.size() != size) {
            throw error(key, "must have exactly " + size + " numbers, but has " + arr.size());
        }
        float[] out = new float[size];
        for (int i = 0; i < size; i++) {
            JsonElement e = arr.get(i);
            if (!isNumber(e)) {
                throw error(key, "element " + i + " must be a number, but was " + describe(e));
            }
            out[i] = e.getAsFloat();
        }
        return out;
    }

    /**
     * An array of strings, or a single string (treated as a one-element list). Blank
     * strings are dropped.
     */
    public List<String> optStringArray(String key, List<String> fallback) {
        if (!has(key)) {
            return fallback;
        }
        JsonElement el = json.get(key);
        if (isString(el)) {
            String s = el.getAsString();
            // A lone blank string yields an empty list rather than an error.
            return s.isBlank() ? List.of() : List.of(s);
        }
        if (!el.isJsonArray()) {
            throw error(key, "must be a string or an array of strings, but was " + describe(el));
        }
        JsonArray arr = el.getAsJsonArray();
        List<String> out = new ArrayList<>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            JsonElement e = arr.get(i);
            if (!isString(e)) {
                throw error(key, "element " + i + " must be a string, but was " + describe(e));
            }
            String s = e.getAsString();
            if (!s.isBlank()) {
                out.add(s);
            }
        }
        // Array input returns a new mutable list, the single-string case an immutable one, and the
        // fallback is returned unchanged.
        return out;
    }

    /** A sub-object, or {@code null} if absent. */
    public JsonObject optObject(String key) {
        if (!has(key)) {
            return null;
        }
        JsonElement el = json.get(key);
        if (!el.isJsonObject()) {
            throw error(key, "must be an object '{ ... }', but was " + describe(el));
        }
        // This is the live sub-object, not a copy; Element.rawObject gives a copy.
        return el.getAsJsonObject();
    }

    /**
     * An optional sub-object handed back as an {@link Element} that validates its fields by name
     * with the same line-numbered errors, or {@code null} if absent.
     */
    public Element optElement(String key) {
        JsonObject obj = optObject(key);
        // Index -1 marks a plain nested object, so its errors name the key without an element
        // number.
        return obj == null ? null : new Element(this, obj, key, -1);
    }

    /** The field names present on this file, for flagging unrecognised (typo'd) keys. */
    public Set<String> keys() {
        // This is the live key set of the parsed object, and it includes keys whose value is null,
        // unlike has.
        return json.keySet();
    }

    /** The raw value of {@code key} on this file, or {@code null} when absent. */
    public JsonElement get(String key) {
        return has(key) ? json.get(key) : null;
    }

    /**
     * An array of sub-objects, each returned as an {@link Element} whose errors are attributed
     * to {@code key} on this file. Absent yields an empty list.
     */
    public List<Element> optObjectArray(String key) {
        if (!has(key)) {
            return List.of();
        }
        JsonElement el = json.get(key);
        if (!el.isJsonArray()) {
            throw error(key, "must be an array of objects '[ { ... } ]', but was " + describe(el));
        }
        JsonArray arr = el.getAsJsonArray();
        List<Element> out = new ArrayList<>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            JsonElement e = arr.get(i);
            if (!e.isJsonObject()) {
                throw error(key, "element " + i + " must be an object '{ ... }', but was " + describe(e));
            }
            // Each element keeps the array key and its position, so its errors read "element i:
            // 'field' ...".
            out.add(new Element(this, e.getAsJsonObject(), key, i));
        }
        return out;
    }

    /**
     * A view over a nested JSON object that reads its own fields by name and reports friendly,
     * line-numbered errors against the {@link PackJson} that owns it.
     */
    public static final class Element {

        private final PackJson owner;
        private final JsonObject obj;
        private final String key;
        /** Position of this element in its parent array (see {@link PackJson#optObjectArray}) —
         * {@code -1} when it is a plain nested object, not part of an array. */
        private final int index;

        private Element(PackJson owner, JsonObject obj, String key, int index) {
            this.owner = owner;
            this.obj = obj;
            this.key = key;
            this.index = index;
        }

        /** True when {@code field} is present and not {@code null}. */
        public boolean has(String field) {
            return obj.has(field) && !obj.get(field).isJsonNull();
        }

        /**
         * A required, non-blank <em>string</em> field: absent, non-string and blank values
         * are all errors.
         */
        public String requireString(String field) {
            // Unlike PackJson.requireString, this reports an explicit null as missing too.
            if (!has(field)) {
                throw error(field, "is required but missing");
            }
            JsonElement el = obj.get(field);
            if (!isString(el)) {
                throw error(field, "must be a string, but was " + describe(el));
            }
            String s = el.getAsString();
            if (s.isBlank()) {
                throw error(field, "must not be empty");
            }
            return s;
        }

        public String optString(String field, String fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (!isString(el)) {
                throw error(field, "must be a string, but was " + describe(el));
            }
            return el.getAsString();
        }

        public int optInt(String field, int fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (!isNumber(el)) {
                throw error(field, "must be a whole number, but was " + describe(el));
            }
            try {
                return el.getAsBigDecimal().intValueExact();
            } catch (ArithmeticException | NumberFormatException e) {
                throw error(field, "must be a whole number in the 32-bit integer range");
            }
        }

        public float optFloat(String field, float fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (!isNumber(el)) {
                throw error(field, "must be a number, but was " + describe(el));
            }
            return el.getAsFloat();
        }

        public boolean optBoolean(String field, boolean fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (!isBoolean(el)) {
                throw error(field, "must be true or false, but was " + describe(el));
            }
            return el.getAsBoolean();
        }

        public <E extends Enum<E>> E optEnum(String field, Class<E> enumType, E fallback) {
            if (!has(field)) {
                return fallback;
            }
            // As in PackJson.optEnum, a blank or non-string value here is an error, not the
            // fallback.
            String raw = requireString(field);
            try {
                return Enum.valueOf(enumType, raw.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw error(field, "has unknown value \"" + raw + "\"\n    valid values: " + validValues(enumType));
            }
        }

        /** A string or an array of strings, returned as a list. */
        public List<String> optStringArray(String field, List<String> fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (isString(el)) {
                String value = el.getAsString();
                return value.isBlank() ? List.of() : List.of(value);
            }
            if (!el.isJsonArray()) {
                throw error(field, "must be a string or an array of strings, but was " + describe(el));
            }
            List<String> out = new ArrayList<>();
            for (JsonElement value : el.getAsJsonArray()) {
                if (!isString(value)) {
                    throw error(field, "must contain only strings");
                }
                if (!value.getAsString().isBlank()) {
                    out.add(value.getAsString());
                }
            }
            return out;
        }

        /** An array of objects, returned as nested elements with the same field-level errors. */
        public List<Element> optObjectArray(String field) {
            if (!has(field)) {
                return List.of();
            }
            JsonElement el = obj.get(field);
            if (!el.isJsonArray()) {
                throw error(field, "must be an array of objects");
            }
            List<Element> out = new ArrayList<>();
            int child = 0;
            for (JsonElement value : el.getAsJsonArray()) {
                if (!value.isJsonObject()) {
                    throw error(field, "must contain only objects");
                }
                // Children carry the full path, e.g. items[0].effects, and their index counts only
                // within this array.
                out.add(new Element(owner, value.getAsJsonObject(), path() + "." + field, child++));
            }
            return out;
        }

        /** A nested object, or {@code null} when absent; non-objects are rejected by field name. */
        public Element optElement(String field) {
            if (!has(field)) {
                return null;
            }
            JsonElement el = obj.get(field);
            if (!el.isJsonObject()) {
                throw error(field, "must be an object '{ ... }', but was " + describe(el));
            }
            // A nested object gets the dotted path and index -1.
            return new Element(owner, el.getAsJsonObject(), path() + "." + field, -1);
        }

        /** A resource-location field, using the same strict parser and field-level error. */
        public Identifier optResourceLocation(String field, Identifier fallback) {
            if (!has(field)) {
                return fallback;
            }
            return requireResourceLocation(field);
        }

        public float[] optFloatArray(String field, int size, float[] fallback) {
            if (!has(field)) {
                return fallback;
            }
            JsonElement el = obj.get(field);
            if (!el.isJsonArray() || el.getAsJsonArray().size() != size) {
                throw error(field, "must be an array of exactly " + size + " numbers");
            }
            float[] out = new float[size];
            for (int i = 0; i < size; i++) {
                JsonElement e = el.getAsJsonArray().get(i);
                if (!isNumber(e)) {
                    throw error(field, "element " + i + " must be a number, but was " + describe(e));
                }
                out[i] = e.getAsFloat();
            }
            return out;
        }

        /** The field names present in this object, for flagging unrecognised (typo'd) keys. */
        public Set<String> keys() {
            return obj.keySet();
        }

        /** The raw value of {@code field}, or {@code null} when absent — paired with {@link #keys}. */
        public JsonElement get(String field) {
            return has(field) ? obj.get(field) : null;
        }

        /** Human-readable location: {@code key[index]} for an array element, else {@code key}. */
        private String path() {
            return index < 0 ? key : key + "[" + index + "]";
        }

        /**
         * {@link PackJson#requireResourceLocation} for a nested object's field, attributing
         * the error to that nested field.
         */
        public Identifier requireResourceLocation(String field) {
            String raw = requireString(field);
            try {
                return Identifier.parse(raw);
            } catch (IdentifierException e) {
                throw error(field, "is not a valid resource location: \"" + raw
                        + "\"\n    (expected something like \"minecraft:regeneration\")");
            }
        }

        /** An independent deep copy of this element's raw JSON. */
        public JsonObject rawObject() {
            return obj.deepCopy();
        }

        /**
         * {@link PackJson#hasStringValue} for a <em>nested</em> object: a non-string value
         * yields {@code false} instead of throwing.
         */
        public boolean hasStringValue(String field, String value) {
            return has(field) && isString(obj.get(field)) && obj.get(field).getAsString().equals(value);
        }

        /** {@link PackJson#hasNumber} for a nested object's field — {@code true} when a number, any range. */
        public boolean hasNumber(String field) {
            return has(field) && isNumber(obj.get(field));
        }

        /** Builds a {@link PackLoadException} with a friendly, line-numbered dump for this element's owner. */
        public PackLoadException error(String field, String problem) {
            // Errors go against this element's key, not the field itself. The line shown is
            // therefore the first line defining that key, and for a path like items[0].effects no
            // line is found or printed.
            if (index < 0) {
                return owner.error(key, "'" + field + "' " + problem);
            }
            return owner.error(key, "element " + index + ": '" + field + "' " + problem);
        }

        /** A structural error attributed to this element itself (its position in its array). */
        public PackLoadException elementError(String problem) {
            if (index < 0) {
                return owner.error(key, problem);
            }
            return owner.error(key, "element " + index + " " + problem);
        }
    }

    /**
     * A field error: names the file, the 1-based line that defines {@code key} when found,
     * a short problem description, and the source line itself.
     */
    public PackLoadException error(String key, String problem) {
        // When lineOf returns -1, both the line number and the quoted source line are left out.
        int line = lineOf(key);
        StringBuilder sb = new StringBuilder();
        sb.append(fileName);
        if (line > 0) {
            sb.append(" line ").append(line);
        }
        sb.append(" — field '").append(key).append("' ").append(problem);
        appendSource(sb, lines, line);
        return new PackLoadException(sb.toString());
    }

    /** Maps a Gson parse error's line/column back to a precise, file-named, line-dumping error. */
    private static PackLoadException syntaxError(String fileName, List<String> lines, JsonParseException e) {
        // Some Gson exceptions carry no message; toString at least gives the class name.
        String raw = e.getMessage() == null ? e.toString() : e.getMessage();
        // Gson messages embed "line N column M" with a 1-based line; only the line is used.
        Matcher m = Pattern.compile("line (\\d+) column (\\d+)").matcher(raw);
        StringBuilder sb = new StringBuilder();
        if (m.find()) {
            int line = Integer.parseInt(m.group(1));
            sb.append(fileName).append(" line ").append(line).append(" — malformed JSON: ")
                    .append(cleanMessage(raw));
            appendSource(sb, lines, line);
        } else {
            sb.append(fileName).append(" — malformed JSON: ").append(cleanMessage(raw));
        }
        return new PackLoadException(sb.toString());
    }

    /** Appends a line-number gutter with the offending source line, when it is in range. */
    private static void appendSource(StringBuilder sb, List<String> lines, int line) {
        // Guards both the -1 "not found" case and a line past the end of the file.
        if (line <= 0 || line > lines.size()) {
            return;
        }
        // Removes the carriage return that a CRLF file leaves on each split line.
        String src = lines.get(line - 1).replace("\r", "");
        sb.append("\n    > ").append(line).append(" | ").append(src);
    }

    /** Trims Gson's exception-class prefix and its "path $" suffix off the message. */
    private static String cleanMessage(String gsonMessage) {
        String s = gsonMessage;
        int colon = s.indexOf("Exception: ");
        if (colon >= 0) {
            s = s.substring(colon + "Exception: ".length());
        }
        int path = s.indexOf(" path $");
        if (path >= 0) {
            s = s.substring(0, path);
        }
        return s.trim();
    }

    private static <E extends Enum<E>> String validValues(Class<E> enumType) {
        StringBuilder sb = new StringBuilder();
        for (E c : enumType.getEnumConstants()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Names are listed in lowercase; parsing accepts any case.
            sb.append(c.name().toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * These checks replace Gson's getAs* coercion, which would otherwise read 5 as the string "5"
     * or "5" as a number.
     */
    private static boolean isString(JsonElement el) {
        return el.isJsonPrimitive() && el.getAsJsonPrimitive().isString();
    }

    private static boolean isNumber(JsonElement el) {
        return el.isJsonPrimitive() && el.getAsJsonPrimitive().isNumber();
    }

    private static boolean isBoolean(JsonElement el) {
        return el.isJsonPrimitive() && el.getAsJsonPrimitive().isBoolean();
    }

    /** A short, author-friendly description of a JSON value for a type-mismatch message. */
    private static String describe(JsonElement el) {
        if (el == null || el.isJsonNull()) {
            return "null";
        }
        if (el.isJsonArray()) {
            return "an array";
        }
        if (el.isJsonObject()) {
            return "an object";
        }
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isString()) {
                // The string is echoed in quotes so the author sees exactly what was written.
                return "a string (\"" + p.getAsString() + "\")";
            }
            if (p.isBoolean()) {
                return "a boolean";
            }
            if (p.isNumber()) {
                return "a number";
            }
        }
        return "an unknown value";
    }
}
