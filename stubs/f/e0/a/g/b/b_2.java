// Replacement for the obfuscated crash/ANR SDK's ANR plug-in settings (f.e0.a.g.b.b, see f.e0.a.b_2), built by b_3:
// b(...) turns ANR reports on, c(...) adds the ANR's thread traces to them.
package f.e0.a.g.b;

public class b_2 {
    public final boolean anr;
    public final boolean traces;

    private b_2(boolean anr, boolean traces) {
        this.anr = anr;
        this.traces = traces;
    }

    public static class b_3 {
        private boolean anr;
        private boolean traces;

        public b_3 b(boolean anr) {
            this.anr = anr;
            return this;
        }

        public b_3 c(boolean traces) {
            this.traces = traces;
            return this;
        }

        public b_2 a() {
            return new b_2(anr, traces);
        }
    }
}
