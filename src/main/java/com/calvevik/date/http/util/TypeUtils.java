/*
 * Finds the real type that a subclass gives to a generic base, even through generic classes in
 * between. findTypeArgument walks up from the instance's class and records each superclass's type
 * variables against their actual arguments, resolving each one through the bindings already found.
 * For example, with A extends B<String> and B<X> extends Base<List<X>>, X binds to String, and
 * Base's parameter then resolves to List<String>. getRawType reduces the result to a Class.
 */
package com.calvevik.date.http.util;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;

/** Finds the type argument a subclass gives to a generic callback base. */
public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * The actual type of {@code base}'s type parameter number {@code index}, as bound by the
     * class of {@code instance}; Object when the subclass is raw.
     */
    public static Type findTypeArgument(Object instance, Class<?> base, int index) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> cls = instance.getClass();
        // If base is never reached before Object, the answer is Object.
        while (cls != null && cls != Object.class) {
            Type sup = cls.getGenericSuperclass();
            Class<?> supRaw = cls.getSuperclass();
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable<?>[] vars = supRaw.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    bindings.put(vars[i], resolve(args[i], bindings));
                }
            }
            if (supRaw == base) {
                TypeVariable<?>[] vars = base.getTypeParameters();
                if (index < vars.length && bindings.containsKey(vars[index])) {
                    Type t = bindings.get(vars[index]);
                    // A parameter still bound to an unresolved type variable, such as a raw or
                    // generic instance class, gives Object.
                    return t instanceof TypeVariable ? Object.class : t;
                }
                return Object.class;
            }
            cls = supRaw;
        }
        return Object.class;
    }

    private static Type resolve(Type t, Map<TypeVariable<?>, Type> bindings) {
        // Only variables bound by a lower class are replaced. Others stay as they are.
        if (t instanceof TypeVariable && bindings.containsKey(t)) {
            return bindings.get(t);
        }
        if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            Type[] args = p.getActualTypeArguments().clone();
            boolean changed = false;
            for (int i = 0; i < args.length; i++) {
                Type r = resolve(args[i], bindings);
                if (r != args[i]) {
                    args[i] = r;
                    changed = true;
                }
            }
            if (changed) {
                // A new parameterized type is built only when some argument changed. Otherwise the
                // original is returned.
                return com.google.gson.reflect.TypeToken.getParameterized(p.getRawType(), args).getType();
            }
        }
        return t;
    }

    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            // Any generic array maps to Object[], whatever its component type.
            return Object[].class;
        }
        if (type instanceof WildcardType) {
            // A wildcard uses its first upper bound. For example, "? extends Number" gives Number,
            // and a bare "?" gives Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }
}
