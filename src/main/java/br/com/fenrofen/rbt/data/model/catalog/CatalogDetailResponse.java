/*
 * Holds two Tone lists, tones and highlights, alongside the error fields inherited from
 * BaseResponse. Neither list has a setter, and both start out null.
 */
package br.com.fenrofen.rbt.data.model.catalog;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;

public class CatalogDetailResponse extends BaseResponse {

    private ArrayList<Tone> tones;

    private ArrayList<Tone> highlights;

    public CatalogDetailResponse() {
        super();
    }

    public ArrayList<Tone> getTones() {
        return tones;
    }

    public ArrayList<Tone> getHighlights() {
        return highlights;
    }
}
