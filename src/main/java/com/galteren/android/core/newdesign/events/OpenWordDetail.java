/*
 * Mutable holder for an EcWord, an int tag and a line index. The three constructors set different
 * subsets; lineindex is reachable only through setLineindex and is otherwise 0.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

public class OpenWordDetail {
    private EcWord word;
    private int tag;
    private int lineindex;

    public int getLineindex() {
        return lineindex;
    }

    public void setLineindex(int lineindex) {
        this.lineindex = lineindex;
    }

    public OpenWordDetail() {

    }

    public EcWord getWord() {
        return word;
    }

    public void setWord(EcWord word) {
        this.word = word;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Sets only the tag, so word stays null and lineindex stays 0.
     */
    public OpenWordDetail(int tag) {
        this.tag = tag;
    }

    public OpenWordDetail(EcWord word, int tag) {
        this.word = word;
        this.tag = tag;
    }
}
