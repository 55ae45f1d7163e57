// Stand-in for Minecraft's ProblemReporter: collects problems met while saving or loading, logged on close.
package net.minecraft.util;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        @Override public ProblemReporter forChild(PathElement child) { return this; }
        @Override public void report(Problem problem) {}
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    /** One step of the path to where a problem was found. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    /** A problem description. */
    @FunctionalInterface
    interface Problem {
        String description();
    }

    /** Keeps the problems it is told about. */
    class Collector implements ProblemReporter {
        protected final PathElement root;
        protected final List<String> problems;

        public Collector() {
            this(() -> "");
        }

        public Collector(PathElement root) {
            this(root, new ArrayList<>());
        }

        private Collector(PathElement root, List<String> problems) {
            this.root = root;
            this.problems = problems;
        }

        @Override
        public ProblemReporter forChild(PathElement child) {
            return new Collector(() -> root.get() + "/" + child.get(), problems);
        }

        @Override
        public void report(Problem problem) {
            problems.add(root.get() + ": " + problem.description());
        }

        public boolean isEmpty() {
            return problems.isEmpty();
        }

        public String getReport() {
            return String.join("\n", problems);
        }
    }

    /** A collector that logs what it collected when closed. */
    class ScopedCollector extends Collector implements AutoCloseable {
        private final Logger logger;

        public ScopedCollector(Logger logger) {
            this(() -> "", logger);
        }

        public ScopedCollector(PathElement root, Logger logger) {
            super(root);
            this.logger = logger;
        }

        @Override
        public void close() {
            if (!isEmpty()) {
                logger.warn("Problems found:\n{}", getReport());
            }
        }
    }
}
