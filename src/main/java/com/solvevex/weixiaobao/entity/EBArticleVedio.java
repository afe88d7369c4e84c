/*
 * Carries a single int choice value, fixed by the constructor and replaceable through the setter;
 * no range is checked.
 */
package com.solvevex.weixiaobao.entity;

public class EBArticleVedio {

    private int chooseType;

    public EBArticleVedio(int chooseType) {
        this.chooseType = chooseType;
    }

    public int getChooseType() {
        return chooseType;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }


}
