// Stand-in internals: the data context an action gets (project, selection, context component).
package standin;

import com.intellij.openapi.actionSystem.DataContext;

import java.util.Map;

public final class Data implements DataContext {

    private final Map<String, Object> values;

    private Data(Map<String, Object> values) {
        this.values = values;
    }

    public static DataContext of(Map<String, Object> values) {
        return new Data(values);
    }

    public static Object lookup(DataContext context, String key) {
        return context instanceof Data data ? data.values.get(key) : null;
    }
}
