/*
 * Keeps sessions in one shared two-level map, keyed first by scope and then by id.
 */
package IxriZa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attached sessions, by scope and id.
 */
class SessionRegistry {
    static final Map<Object, Map<String, Session>> SESSIONS = new ConcurrentHashMap<>();

    static void register(Object scope, String id, Session session) {
        // computeIfAbsent creates each scope's inner map only once, even when threads register at
        // the same time; registering an id that already exists replaces its session.
        SESSIONS.computeIfAbsent(scope, s -> new ConcurrentHashMap<>()).put(id, session);
    }
}
