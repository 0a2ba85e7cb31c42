/*
 * Carries the tones found by a tone search, on top of whatever BaseResponse holds.
 */
package br.com.fenrofen.rbt.data.model.search;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Tone;

import java.util.ArrayList;

public class SearchTonesResponse extends BaseResponse {
    ArrayList<Tone> tones;

    public ArrayList<Tone> getTones() {
        return tones;
    }
}
