package com.cyravan.chetuanapp.model;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
    public QuestionInfo() {

    }
    public QuestionInfo(String _q, String _a) {
        question = _q;
        answer = _a;
    }

    public String id;
    public String question;
    public String answer;
    public boolean selected;
}
