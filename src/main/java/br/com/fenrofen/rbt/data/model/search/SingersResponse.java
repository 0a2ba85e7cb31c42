package br.com.fenrofen.rbt.data.model.search;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Singer;

import java.util.ArrayList;

/**
 * Singers found by a singer search. The list may be null when absent.
 */
public class SingersResponse extends BaseResponse {

    private ArrayList<Singer> singers;

    public ArrayList<Singer> getSingers() {
        return singers;
    }
}
