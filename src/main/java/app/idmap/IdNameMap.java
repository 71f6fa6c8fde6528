/*
 * Keeps two maps, id to name and name to id, that register fills together.
 */
package app.idmap;

import java.util.HashMap;

public abstract class IdNameMap {
    public HashMap<Integer, String> idToName;
    public HashMap<String, Integer> nameToId;

    static {
        // maps created at class load and never kept
        new HashMap<>();
        new HashMap<>();
    }

    public IdNameMap(){
        idToName = new HashMap<>();
        nameToId = new HashMap<>();
    }

    /**
     * Re-registering overwrites only the matching key, so register(1,"a") then register(2,"a")
     * leaves idToName {1:a, 2:a} and nameToId {a:2}.
     */
    public final void register(int id, String name){
        idToName.put(id, name);
        nameToId.put(name, id);
    }
}
