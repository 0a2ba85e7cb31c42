/*
 * Request body naming the msisdn, tone id and phonogram id used for a tone download.
 */
package br.com.fenrofen.rbt.data.model.tone;

public class BodyToneDownload {
    private String msisdn, toneId, phonogramId;

    public String getToneId() {
        return toneId;
    }

    public void setToneId(String toneId) {
        this.toneId = toneId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * These accessors are named IdPhonogram but read and write the phonogramId field.
     */
    public String getIdPhonogram() {
        return phonogramId;
    }

    public void setIdPhonogram(String idPhonogram) {
        this.phonogramId = idPhonogram;
    }
}
