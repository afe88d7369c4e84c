/*
 * One entry of the emoji panel: the drawable that shows it and the text that stands for it in a
 * message ("[微笑]"). The panel's delete key is an entry with the face_del_icon drawable and an
 * empty text. Entries are made by utils.FaceConversionUtil from assets/emoji.txt.
 */
package com.solvevex.weixiaobao.func;

public class ChatEmoji {

    /** Drawable resource id of the picture. */
    private final int id;
    /** Text inserted into a message for this emoji, or "" for the delete key. */
    private final String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
