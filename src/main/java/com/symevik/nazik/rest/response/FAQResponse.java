/*
 * Holds one question and its answer, read from a reply; both fields have getters only.
 */
package com.symevik.nazik.rest.response;

/**
 * A question and its answer.
 */
public class FAQResponse {

    private String quetion;
    private String answer;

    public String getQuetion() {
        return quetion;
    }

    public String getAnswer() {
        return answer;
    }
}
