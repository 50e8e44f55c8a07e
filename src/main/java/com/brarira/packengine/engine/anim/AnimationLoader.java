/*
 * Turns a parsed Bedrock animation document into AnimationClip objects. load walks each named
 * animation, and bake builds one BoneTrack per bone. For each channel, keyframes flattens the JSON
 * encodings (bare number, array, vector object, timestamp map, pre/post shorthand) into a list of
 * timed values, and buildChannel turns that list into three per-axis Keyframe chains measured in
 * ticks. File times are seconds and are multiplied by 20, and rotations become radians.
 * Non-numeric values are read as 0 and reported to the warnings consumer, while structural errors
 * throw JsonParseException.
 */
package com.brarira.packengine.engine.anim;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Parses a Bedrock {@code .animation.json} document into baked
 * {@link AnimationClip}s.
 */
public final class AnimationLoader {

    private AnimationLoader() {
    }

    /**
     * @param file     the parsed {@code .animation.json} document
     * @param warnings sink for non-fatal format warnings (e.g. ignored molang)
     * @return animations keyed by name, in file order
     * @throws JsonParseException if the document is structurally invalid
     */
    public static Map<String, AnimationClip> load(JsonObject file, Consumer<String> warnings) {
        JsonElement animations = file.get("animations");
        if (!(animations instanceof JsonObject block)) {
            throw new JsonParseException("Animation file has no \"animations\" object");
        }
        Map<String, AnimationClip> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : block.entrySet()) {
            // Each animation value must be a JSON object; the result keeps the document's key
            // order and cannot be modified.
            out.put(entry.getKey(), bake(entry.getKey(), entry.getValue().getAsJsonObject(), warnings));
        }
        return Collections.unmodifiableMap(out);
    }

    private static AnimationClip bake(String name, JsonObject anim, Consumer<String> warnings) {
        // Seconds to ticks, e.g. an animation_length of 1.5 becomes 30; -1 marks the length as
        // absent.
        double length = anim.has("animation_length")
                ? anim.get("animation_length").getAsDouble() * 20.0
                : -1;

        LoopType loop = LoopType.fromJson(anim.get("loop"));
        // An unspecified loop mode is stored as PLAY_ONCE, so clips built here never carry
        // DEFAULT.
        if (loop == LoopType.DEFAULT) loop = LoopType.PLAY_ONCE;

        // Each bone key becomes one track, in document order; a missing bones object gives a clip
        // with no tracks.
        JsonObject bones = anim.has("bones") ? anim.getAsJsonObject("bones") : new JsonObject();
        BoneTrack[] tracks = new BoneTrack[bones.size()];

        int trackIndex = 0;
        for (Map.Entry<String, JsonElement> entry : bones.entrySet()) {
            JsonObject channels = entry.getValue().getAsJsonObject();
            String context = name + "/" + entry.getKey();
            Channel scale = buildChannel(keyframes(channels.get("scale")), false, context, warnings);
            Channel position = buildChannel(keyframes(channels.get("position")), false, context, warnings);
            Channel rotation = buildChannel(keyframes(channels.get("rotation")), true, context, warnings);
            tracks[trackIndex++] = new BoneTrack(entry.getKey(), rotation, position, scale);
        }

        // Without animation_length, the clip runs until its last keyframe.
        if (length == -1) {
            // lastKeyframeTime sums segment lengths, so the clip length is the largest total over
            // every channel and axis; e.g. keys at 0, 0.5 and 1.25 s sum to 25 ticks. With no
            // keyframes at all the length becomes Double.MAX_VALUE.
            length = 0D;
            for (BoneTrack track : tracks) {
                length = Math.max(length, track.rotation().lastKeyframeTime());
                length = Math.max(length, track.position().lastKeyframeTime());
                length = Math.max(length, track.scale().lastKeyframeTime());
            }
            if (length == 0D) length = Double.MAX_VALUE;
        }

        return new AnimationClip(name, length, loop, tracks);
    }

    /** One keyframe value at its timestamp, in seconds. */
    private record TimedEntry(double time, JsonElement value) {
    }

    /** Normalize the many keyframe encodings into an ordered stream. */
    private static List<TimedEntry> keyframes(JsonElement json) {
        // Entries come out in document order without sorting; a missing channel yields an empty
        // list and so an empty channel.
        if (json == null) return List.of();

        if (json instanceof JsonPrimitive prim) {
            // Bare number -> that value on all 3 axes.
            JsonArray vec = new JsonArray(3);
            vec.add(prim);
            vec.add(prim);
            vec.add(prim);
            json = vec;
        }

        if (json instanceof JsonArray vec) {
            // A constant vector is a single keyframe at time 0.
            return List.of(new TimedEntry(0D, vec));
        }

        if (!(json instanceof JsonObject obj)) {
            throw new JsonParseException("Invalid keyframe data: " + json);
        }
        if (obj.has("vector")) {
            // An object with a vector array is also one keyframe at time 0, and it keeps its
            // easing fields for buildChannel.
            return List.of(new TimedEntry(0D, obj));
        }

        List<TimedEntry> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            // Keys that do not parse as numbers count as time 0, so after the first entry they
            // also trip the multiple-starting-keyframes check.
            double time = readTimestamp(entry.getKey());
            if (time == 0D && !out.isEmpty()) {
                throw new JsonParseException("Invalid keyframe data - multiple starting keyframes? "
                        + entry.getKey());
            }
            // An object without vector is the pre/post shorthand and may expand to two entries;
            // arrays and vector objects pass through unchanged.
            if (entry.getValue() instanceof JsonObject value && !value.has("vector")) {
                addBedrockKeyframes(time, value, out);
            } else {
                out.add(new TimedEntry(time, entry.getValue()));
            }
        }
        return out;
    }

    /** Pre/post lerp mode -> the two keyframes Bedrock's shorthand encodes. */
    private static void addBedrockKeyframes(double timestamp, JsonObject value, List<TimedEntry> out) {
        boolean added = false;

        // At a timestamp of 1.0 s, pre lands at 0.999 s and post at 1.0 s, so the jump between
        // them lasts 0.02 ticks.
        if (value.has("pre")) {
            JsonElement pre = value.get("pre");
            added = true;
            // The pre value sits just before the timestamp, unless at time 0.
            out.add(new TimedEntry(
                    timestamp == 0D ? timestamp : timestamp - 0.001D,
                    pre.isJsonArray() ? pre.getAsJsonArray() : vectorOf(pre.getAsJsonObject())));
        }

        if (value.has("post")) {
            JsonElement post = value.get("post");
            JsonArray vec = post.isJsonArray() ? post.getAsJsonArray() : vectorOf(post.getAsJsonObject());
            // lerp_mode is carried as the easing of a synthetic vector object, so buildChannel
            // reads it the same way as an explicit easing field.
            if (value.has("lerp_mode")) {
                JsonObject keyframe = new JsonObject();
                keyframe.add("vector", vec);
                keyframe.add("easing", value.get("lerp_mode"));
                out.add(new TimedEntry(timestamp, keyframe));
            } else {
                out.add(new TimedEntry(timestamp, vec));
            }
        } else if (!added) {
            // Reached only when neither pre nor post exists.
            throw new JsonParseException("Invalid keyframe data - expected array, found " + value);
        }
    }

    /** Build one channel: per-axis chains with start-values and spline args. */
    private static Channel buildChannel(List<TimedEntry> kfs, boolean isRotation, String context,
                                        Consumer<String> warnings) {
        if (kfs.isEmpty()) return Channel.EMPTY;

        int count = kfs.size();
        Keyframe[] x = new Keyframe[count];
        Keyframe[] y = new Keyframe[count];
        Keyframe[] z = new Keyframe[count];

        double lastX = 0D, lastY = 0D, lastZ = 0D; // start values (rotations in radians)
        TimedEntry lastEntry = null;

        for (int i = 0; i < count; i++) {
            TimedEntry entry = kfs.get(i);
            JsonElement value = entry.value();
            // The gap to the previous entry, in seconds; for the first entry it is its own time,
            // e.g. entries at 0.5 and 1.25 s give 0.5 and 0.75.
            double delta = entry.time() - (lastEntry != null ? lastEntry.time() : 0D);

            JsonArray vec = value instanceof JsonArray arr ? arr : vectorOf(value.getAsJsonObject());

            // Each vector needs at least three elements; values past the third are ignored.
            double vx = readValue(vec.get(0), context, warnings);
            double vy = readValue(vec.get(1), context, warnings);
            double vz = readValue(vec.get(2), context, warnings);

            if (isRotation) {
                // Degrees to radians, with x and y negated.
                vx = Math.toRadians(-vx);
                vy = Math.toRadians(-vy);
                // For example [90, 0, 45] becomes about [-1.571, 0, 0.785].
                vz = Math.toRadians(vz);
            }

            JsonObject timedObj = value instanceof JsonObject o ? o : null;
            // Only vector objects can carry easing or easingArgs; bare arrays interpolate
            // linearly.
            Easing easing = timedObj != null && timedObj.has("easing")
                    ? easingOf(timedObj.get("easing"))
                    : Easing.LINEAR;

            double[] args = Keyframe.NO_ARGS;
            if (timedObj != null && timedObj.has("easingArgs")) {
                JsonArray rawArgs = timedObj.getAsJsonArray("easingArgs");
                args = new double[rawArgs.size()];
                for (int a = 0; a < args.length; a++) args[a] = rawArgs.get(a).getAsDouble();
            }

            // Keyframe length in ticks since the previous keyframe.
            double length = delta * 20.0;
            boolean first = lastEntry == null;

            // The first keyframe starts and ends at its own value, so the axis holds still until
            // its time; later ones start from the previous value, e.g. values 1 then 3 give
            // segments 1 to 1 and 1 to 3.
            x[i] = new Keyframe(length, first ? vx : lastX, vx, easing, args);
            y[i] = new Keyframe(length, first ? vy : lastY, vy, easing, args);
            z[i] = new Keyframe(length, first ? vz : lastZ, vz, easing, args);

            lastX = vx;
            lastY = vy;
            lastZ = vz;
            lastEntry = entry;
        }

        return new Channel(addSplineArgs(x), addSplineArgs(y), addSplineArgs(z));
    }

    /** Catmull-Rom control points (previous start, next end) where resolvable. */
    private static Keyframe[] addSplineArgs(Keyframe[] keyframes) {
        // A lone keyframe has nothing to ease between, so any non-linear easing is replaced by
        // LINEAR with no args.
        if (keyframes.length == 1 && keyframes[0].easing() != Easing.LINEAR) {
            keyframes[0] = keyframes[0].withEasing(Easing.LINEAR, Keyframe.NO_ARGS);
            return keyframes;
        }
        for (int i = 0; i < keyframes.length; i++) {
            Keyframe kf = keyframes[i];
            if (kf.easing() != Easing.CATMULLROM) continue;
            // The args are [prev, next]: the previous keyframe's start (the key before this
            // segment) and the next keyframe's end. At either end of the chain, the keyframe's own
            // start or end is used.
            double prev = i == 0 ? kf.start() : keyframes[i - 1].start();
            double next = i + 1 >= keyframes.length ? kf.end() : keyframes[i + 1].end();
            // With values 1, 2, 4 the chain is 1 to 1, 1 to 2, 2 to 4; the middle keyframe gets
            // [1, 4], and so does the last, since it reuses its own end.
            keyframes[i] = kf.withEasing(Easing.CATMULLROM, new double[]{prev, next});
        }
        return keyframes;
    }

    private static Easing easingOf(JsonElement json) {
        // Non-string easing values fall back to LINEAR; names go through Easing.byName.
        return json instanceof JsonPrimitive prim && prim.isString()
                ? Easing.byName(prim.getAsString())
                : Easing.LINEAR;
    }

    private static JsonArray vectorOf(JsonObject obj) {
        JsonElement vector = obj.get("vector");
        if (vector == null || !vector.isJsonArray()) {
            throw new JsonParseException("Keyframe is missing a \"vector\" array: " + obj);
        }
        return vector.getAsJsonArray();
    }

    /** Numeric value, with numeric-string -> number compatibility. */
    private static double readValue(JsonElement json, String context, Consumer<String> warnings) {
        if (json instanceof JsonPrimitive prim) {
            if (prim.isNumber()) return prim.getAsDouble();
            if (prim.isString()) {
                String raw = prim.getAsString().trim();
                // A blank string reads as 0 without a warning.
                if (raw.isEmpty()) return 0D;
                try {
                    return Double.parseDouble(raw);
                } catch (NumberFormatException ignored) {
                    // Molang expression: read as 0 and warn.
                    warnings.accept("Molang expressions are not supported, using 0 for \""
                            + raw + "\" in " + context);
                    return 0D;
                }
            }
            // Booleans map to 1 and 0; JSON null, arrays and objects reach the throw below.
            if (prim.isBoolean()) return prim.getAsBoolean() ? 1D : 0D;
        }
        throw new JsonParseException("Invalid keyframe value in " + context + ": " + json);
    }

    private static double readTimestamp(String key) {
        try {
            // Non-numeric keys become 0 rather than failing here; the caller decides whether that
            // clashes with an earlier entry.
            return Double.parseDouble(key.trim());
        } catch (NumberFormatException ignored) {
            return 0D;
        }
    }
}
