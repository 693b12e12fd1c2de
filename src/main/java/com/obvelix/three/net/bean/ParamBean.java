package com.obvelix.three.net.bean;

/**
 * A message to BridgeManager: its type and data.
 */
public class ParamBean {
    private int type;
    private DataBean data;

    public int getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
