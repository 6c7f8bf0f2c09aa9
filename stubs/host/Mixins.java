// Stand-in for the mixin runtime (no bytecode is woven here): reads a mixin config, and when a
// stand-in target method reaches an injection point it calls, reflectively, each listed mixin's
// @Inject handler whose @Mixin names that class and whose method and @At match.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.util.Annotations;

public class Mixins {
    /** Mixin classes by the name of the class they target. */
    private static final Map<String, List<Class<?>>> BY_TARGET = new HashMap<>();

    public static void addConfiguration(String config) throws IOException, ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        JsonObject json;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement name : json.getAsJsonArray("mixins")) {
            String className = json.get("package").getAsString() + "." + name.getAsString();
            // @Mixin is kept in the class file only, so it is read from there.
            ClassNode node = new ClassNode();
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            List<Type> targets = Annotations.getValue(Annotations.getInvisible(node, Mixin.class), "value", true);
            for (Type target : targets)
                BY_TARGET.computeIfAbsent(target.getClassName(), k -> new ArrayList<>()).add(Class.forName(className, true, loader));
        }
    }

    /** Called by a target at an injection point with the target method's arguments and its callback info. */
    public static void apply(Class<?> target, String method, String at, Object... args) {
        for (Class<?> mixin : BY_TARGET.getOrDefault(target.getName(), List.of())) {
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method)
                        || Arrays.stream(inject.at()).noneMatch(point -> point.value().equals(at)))
                    continue;
                try {
                    handler.setAccessible(true);
                    handler.invoke(mixin.getDeclaredConstructor().newInstance(), args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException cause)
                        throw cause;
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
