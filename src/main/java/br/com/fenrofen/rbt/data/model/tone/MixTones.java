/*
 * Lets a single list item hold either a tone or a tone box. The constructor used copies the
 * display name, singer and image data from whichever source is given and keeps that source. The
 * other source is left null. getAlbumImageUrl prefers a direct url and falls back to picking one
 * from the sized album images.
 */
package br.com.fenrofen.rbt.data.model.tone;

public class MixTones {
    private String name;
    private Singer singer;
    private AlbumImage albumImages;
    private Tone tone;
    private ToneBox toneBox;
    private String albumImageUrl;

    /**
     * A box has no singer or sized images here, so getArtistName returns null and getAlbumImageUrl
     * relies only on the box's own url.
     */
    public MixTones(ToneBox toneBox) {
        this.name = toneBox.getName();
        this.singer = null;
        this.tone = null;
        this.albumImageUrl = toneBox.getAlbumImageUrl();
        this.toneBox = toneBox;
    }

    /**
     * Copies the singer and both image sources, so the fallback in getAlbumImageUrl can still find
     * an image when the tone's direct url is null.
     */
    public MixTones(Tone tone) {
        this.name = tone.getName();
        this.singer = tone.getSinger();
        this.albumImages = tone.getAlbumImages();
        this.albumImageUrl = tone.getAlbumImageUrl();
        this.tone = tone;
        this.toneBox = null;
    }

    public MixTones() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Singer getSinger() {
        return singer;
    }

    public void setSinger(Singer singer) {
        this.singer = singer;
    }

    /**
     * Returns null rather than failing when no singer is set, which is always the case for items
     * built from a tone box.
     */
    public String getArtistName() {
        if (singer == null) {
            return null;
        } else {
            return singer.getName();
        }
    }

    public AlbumImage getAlbumImages() {
        return albumImages;
    }

    public void setAlbumImages(AlbumImage albumImages) {
        this.albumImages = albumImages;
    }

    public Tone getTone() {
        return tone;
    }

    public void setTone(Tone tone) {
        this.tone = tone;
    }

    public ToneBox getToneBox() {
        return toneBox;
    }

    public void setToneBox(ToneBox toneBox) {
        this.toneBox = toneBox;
    }

    /**
     * A direct url takes priority. For example, a null albumImageUrl with HD set to a normal url
     * returns that HD url through getAlbumImage.
     */
    public String getAlbumImageUrl() {
        if (albumImageUrl != null) {
            return albumImageUrl;
        } else {
            return getAlbumImage();
        }
    }

    public void setAlbumImageUrl(String albumImageUrl) {
        this.albumImageUrl = albumImageUrl;
    }

    /**
     * Checks sizes from HD down to XSMALL, and the first non-null url decides the result. If that
     * url contains "_SEM FOTO" the method returns null without trying smaller sizes. For example,
     * HD "x_SEM FOTO.jpg" with a valid LARGE still returns null.
     */
    public String getAlbumImage() {
        if (albumImages == null) {
            return null;
        } else {
            String url;
            if (albumImages.getHD() != null) {
                url = !albumImages.getHD().contains("_SEM FOTO") ? albumImages.getHD() : null;
            } else if (albumImages.getLARGE() != null) {
                url = !albumImages.getLARGE().contains("_SEM FOTO") ? albumImages.getLARGE() : null;
            } else if (albumImages.getMEDIUM() != null) {
                url = !albumImages.getMEDIUM().contains("_SEM FOTO") ? albumImages.getMEDIUM() : null;
            } else if (albumImages.getSMALL() != null) {
                url = !albumImages.getSMALL().contains("_SEM FOTO") ? albumImages.getSMALL() : null;
            } else {
                url = albumImages.getXSMALL() != null && !albumImages.getXSMALL().contains("_SEM FOTO") ? albumImages.getXSMALL() : null;
            }
            return url;
        }
    }
}
