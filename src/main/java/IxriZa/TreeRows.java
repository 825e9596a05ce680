package IxriZa;

/**
 * Row objects of trees.
 */
public class TreeRows {

    /** A section heading row, painted on grey. */
    public static class Section {

        public final String name;

        public Section(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
