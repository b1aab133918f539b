/*
 * The headers of one RTSP message: each standard-spelled name with its values in arrival order,
 * taken from a kind-13 DelegatingAdapter builder.
 */
package rtsp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.collect.ImmutableKeySet;
import app.datastore.DelegatingAdapter;
import collect.ImmutableList;

public final class RtspHeaders {
    public final Values values;

    public RtspHeaders(DelegatingAdapter builder) {
        values = new Values();
        Object names = ((i8.j0_2) builder.delegate).b;
        if (names != null) {
            for (Map.Entry<Object, Object> e : ((i8.v_2) names).entrySet()) {
                values.map.put((String) e.getKey(), ImmutableList.copyOf((List<String>) (List) e.getValue()));
            }
        }
    }

    public static String normalize(String name) {
        return w1.o_2.a(name);
    }

    /** The last value under the name, or null. */
    public String getHeader(String name) {
        ImmutableList<String> list = values.getValueOrEmpty(normalize(name));
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static final class Values {
        public final Map<String, ImmutableList<String>> map = new LinkedHashMap<String, ImmutableList<String>>() {
            @Override
            public Set<String> keySet() {
                return new ImmutableKeySet<>(super.keySet());
            }
        };

        public ImmutableList<String> getValueOrEmpty(String name) {
            ImmutableList<String> list = map.get(name);
            return list != null ? list : ImmutableList.copyOf(Collections.<String>emptyList());
        }
    }
}
