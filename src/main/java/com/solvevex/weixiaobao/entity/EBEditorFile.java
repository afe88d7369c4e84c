/*
 * Carries one file-name string; its constructor parameter and accessor names use chooseType while
 * reading and writing fileName.
 */
package com.solvevex.weixiaobao.entity;

public class EBEditorFile {

    private String  fileName;

    public EBEditorFile(String chooseType) {
        this.fileName = chooseType;
    }

    public String getChooseType() {
        return fileName;
    }

    public void setChooseType(String fileName) {
        this.fileName = fileName;
    }


}
