// Stand-in output sink for the host SDK framework stand-in (not rebuilt here): every stand-in that
// "prints" a callback or an effect adds a line here; the example host and the tests read them.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Log {
    private static final List<String> lines = new ArrayList<>();

    public static synchronized void line(String text) {
        lines.add(text);
    }

    /** Returns every line added since the last call, and clears them. */
    public static synchronized List<String> take() {
        List<String> out = new ArrayList<>(lines);
        lines.clear();
        return out;
    }
}
