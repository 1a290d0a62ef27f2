package com.ixnevex.model.news;

import org.json.JSONObject;

/** A server answer: its JSON as it came (orginData) and its "state". */
public class BaseMessageReciver {
    public boolean state;
    public JSONObject orginData;

    public void parse(JSONObject json) {
        orginData = json;
        state = json.optBoolean("state", false);
    }
}
