package com.example.miaomu.bean;

/**
 * A tab of the home page's supply/purchase switch: its label and whether it is the selected one.
 */
public class Bean {
    private String name;
    private boolean check;

    public Bean(String name, boolean check) {
        this.name = name;
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
