/*
 * Serializable question-and-answer entry with an id and a selected flag.
 */
package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
    public QuestionInfo() {

    }
    /**
     * Leaves id null and selected false; the no-argument form leaves every field at its default.
     */
    public QuestionInfo(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String id;
    public String question;
    public String answer;
    public boolean selected;
}
