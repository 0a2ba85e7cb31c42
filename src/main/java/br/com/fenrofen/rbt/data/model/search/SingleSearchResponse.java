package br.com.fenrofen.rbt.data.model.search;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;

/**
 * Tones and singers found by one free-text search. Either list may be null when absent.
 */
public class SingleSearchResponse extends BaseResponse {

    private ArrayList<Tone> tones;

    private ArrayList<Singer> singers;

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public ArrayList<Singer> getSingers() {
        return singers;
    }
}
