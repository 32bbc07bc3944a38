// Stand-in wiring: registry of facet types (plugin.xml <facetType implementation=...>); FacetType.findInstance and the project model store look types up here.
package standin;

import com.intellij.facet.FacetType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FacetTypes {
    private static final List<FacetType<?, ?>> REGISTERED = new CopyOnWriteArrayList<>();
    private static final Map<FacetType<?, ?>, String> IDS = Collections.synchronizedMap(new IdentityHashMap<>());

    private FacetTypes() {
    }

    /** Called by every FacetType constructor with its string id. */
    public static void describe(FacetType<?, ?> type, String id) {
        IDS.put(type, id);
    }

    public static void register(FacetType<?, ?> type) {
        if (!REGISTERED.contains(type)) REGISTERED.add(type);
    }

    public static FacetType<?, ?> byId(String id) {
        for (FacetType<?, ?> t : REGISTERED) if (id.equals(IDS.get(t))) return t;
        return null;
    }

    /** The registered instance of a facet type class; one is created and registered when there is none. */
    @SuppressWarnings("rawtypes")
    public static synchronized <T extends FacetType> T instanceOf(Class<T> type) {
        for (FacetType<?, ?> t : REGISTERED) if (type.isInstance(t)) return type.cast(t);
        T created = Reflect.create(type);
        register(created);
        return created;
    }
}
