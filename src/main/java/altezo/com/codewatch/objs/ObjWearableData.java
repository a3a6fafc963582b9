/*
 * Bundles an int command with a string, one object and a list of objects into a Serializable
 * message whose fields are set only by the constructor and read by getters. Java serialization of
 * it succeeds only if object and each non-null list element are Serializable too.
 */
package altezo.com.codewatch.objs;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjWearableData implements Serializable {
    private int command;
    private String data;
    private Object object;
    private ArrayList<Object> objectList;

    public ObjWearableData(int command, String data, Object object, ArrayList<Object> objectList) {
        super();
        this.command = command;
        this.data = data;
        this.object = object;
        this.objectList = objectList;
    }

    public int getCommand() {
        return command;
    }

    public String getData() {
        return data;
    }

    public Object getObject() {
        return object;
    }

    public ArrayList<Object> getObjectList() {
        return objectList;
    }
}
