/*
 * Serves mongo-java-server's in-memory backend as a MongoDB server on 127.0.0.1. Collections are
 * opened with their slot-reuse queue replaced so that new documents go last. The group command is
 * answered here by running its $reduce in Nashorn over the documents matched by cond. Unlike a
 * MongoDB server, it keeps no data after the process exits.
 */
import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;

import io.netty.channel.Channel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Stand-in for MongoDB: mongo-java-server's in-memory backend on 127.0.0.1 (port from the first
 * argument, 27017 by default). The data lives as long as the process. It adds the legacy group
 * command (key, cond, initial and a JavaScript $reduce, run by Nashorn), which the in-memory
 * backend lacks, and keeps each collection's documents in insertion order, as MongoDB does.
 */
public class MongoLauncher {

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new MemoryBackend() {
            @Override
            public MemoryDatabase openOrCreateDatabase(String databaseName) {
                return new MemoryDatabase(databaseName, getCursorRegistry()) {
                    @Override
                    protected MemoryCollection openOrCreateCollection(String collectionName, CollectionOptions options) {
                        return insertionOrdered(super.openOrCreateCollection(collectionName, options));
                    }
                };
            }

            @Override
            public Document handleCommand(Channel channel, String database, String command, Document query) {
                return "group".equalsIgnoreCase(command) ? group(database, (Document) query.get(command))
                        : super.handleCommand(channel, database, command, query);
            }

            @Override
            public CompletionStage<Document> handleCommandAsync(Channel channel, String database, String command,
                                                               Document query) {
                return "group".equalsIgnoreCase(command) ? CompletableFuture.completedFuture(group(database, (Document) query.get(command)))
                        : super.handleCommandAsync(channel, database, command, query);
            }

            private Document group(String database, Document group) {
                MongoCollection<?> collection = resolveDatabase(database).resolveCollection((String) group.get("ns"), false);
                Document cond = group.get("cond") == null ? new Document() : (Document) group.get("cond");
                try {
                    ScriptEngine js = new NashornScriptEngineFactory().getScriptEngine();
                    // Only ns, key, cond, initial and $reduce are read. A finalize or keyf given
                    // to this stub is ignored, whereas MongoDB's group command applied them.
                    js.eval("var reduce = " + group.get("$reduce") + ";"
                            + "var initial = " + json(group.get("initial")) + ", groups = {}, order = [];"
                            + "function add(key, doc) { var g = groups[key];"
                            + " if (!g) { g = JSON.parse(key); for (var f in initial) g[f] = initial[f];"
                            + " groups[key] = g; order.push(key); }"
                            + " reduce(JSON.parse(doc), g); }"
                            + "function result() { return order.map(function (k) { return groups[k]; }); }");
                    int count = 0;
                    if (collection != null) {
                        for (Document doc : collection.handleQuery(cond)) {
                            Document key = new Document();
                            for (String field : ((Document) group.get("key")).keySet()) {
                                key.put(field, doc.get(field));
                            }
                            ((Invocable) js).invokeFunction("add", json(key), json(doc));
                            count++;
                        }
                    }
                    List<Object> groups = (List<Object>) fromJs(((Invocable) js).invokeFunction("result"));
                    Document result = new Document("retval", groups);
                    result.put("count", (double) count);
                    result.put("keys", groups.size());
                    result.put("ok", 1.0);
                    return result;
                } catch (Exception e) {
                    throw new IllegalArgumentException("group failed: " + e.getMessage(), e);
                }
            }
        });
        server.bind("127.0.0.1", port);
        System.out.println("mongo stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
    }

    /**
     * The in-memory backend puts a new document into the slot of a removed one, taken from its queue of empty
     * slots. This queue still counts the removed slots but gives none back, so new documents go after every stored one.
     */
    private static MemoryCollection insertionOrdered(MemoryCollection collection) {
        try {
            Field emptyPositions = MemoryCollection.class.getDeclaredField("emptyPositions");
            emptyPositions.setAccessible(true);
            emptyPositions.set(collection, new LinkedList<Integer>() {
                @Override
                public Integer poll() {
                    return null;
                }
            });
            return collection;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON text of a document or value, for JSON.parse in the script. */
    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (Collection<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The script's objects as documents, arrays as lists and numbers as doubles, as MongoDB's JavaScript gives them. */
    private static Object fromJs(Object value) {
        if (value instanceof ScriptObjectMirror) {
            ScriptObjectMirror mirror = (ScriptObjectMirror) value;
            if (mirror.isArray()) {
                List<Object> list = new ArrayList<>();
                for (Object item : mirror.values()) {
                    list.add(fromJs(item));
                }
                return list;
            }
            Document doc = new Document();
            for (Map.Entry<String, Object> entry : mirror.entrySet()) {
                doc.put(entry.getKey(), fromJs(entry.getValue()));
            }
            return doc;
        }
        return value instanceof Number ? ((Number) value).doubleValue() : value;
    }
}
