/*
 * Maps each supported country to its lowercase two-letter ct code, an idClaro number and its
 * international dial code. getByCt turns a ct string into the constant, and the phone handlers use
 * countryDialCode as a text prefix. Every constant is built through the three-argument
 * constructor, so flagDrawable always holds NO_FLAG_FOR_COUNTRY, which is -1.
 */
package br.com.fenrofen.rbt.data.phone;

public enum CountryCodes {
  MEXICO("mx", 268, 52),
  BRAZIL("br", 271, 55),
  ARGENTINA("ar", 273, 54),
  COLOMBIA("co", 277, 57),
  PERU("pe", 292, 51),
  /**
   * The dial code is one int, so it is matched as the four-character prefix "1809" wherever
   * String.valueOf is applied to it.
   */
  REPUBLICA_DOMINICANA("do", 294, 1809),
  PANAMA("pa", 304, 507),
  EQUADOR("ec", 305, 593),
  GUATEMALA("gt", 307, 502),
  NICARAGUA("ni", 308, 505),
  HONDURAS("hn", 309, 504),
  EL_SALVADOR("sv", 315, 503),
  PARAGUAY("py", 316, 595),
  URUGUAY("uy", 317, 598),
  CHILE("cl", 318, 56),
  COSTA_RICA("cr", 361, 506);

  /**
   * This is the sentinel stored in flagDrawable when no flag resource is given.
   */
  private static final int NO_FLAG_FOR_COUNTRY = -1;

  public String ct;
  public long idClaro;
  public int countryDialCode;
  public int flagDrawable;

  CountryCodes(String ct, long idClaro, int countryDialCode) {
    this(ct, idClaro, countryDialCode, NO_FLAG_FOR_COUNTRY);
  }

  CountryCodes(String ct, long idClaro, int countryDialCode, int flagDrawable) {
    this.ct = ct;
    this.idClaro = idClaro;
    this.countryDialCode = countryDialCode;
    this.flagDrawable = flagDrawable;
  }

  /**
   * Matching is case-insensitive because of toLowerCase, so "BR" gives BRAZIL. A null or unlisted
   * code returns null, and callers such as CenamPhoneMaskHandler treat that as "no country".
   */
  public static CountryCodes getByCt(String ctParam){
    if (ctParam != null) {
      switch (ctParam.toLowerCase()) {
        case "mx":
          return MEXICO;
        case "br":
          return BRAZIL;
        case "ar":
          return ARGENTINA;
        case "co":
          return COLOMBIA;
        case "pe":
          return PERU;
        case "do":
          return REPUBLICA_DOMINICANA;
        case "pa":
          return PANAMA;
        case "ec":
          return EQUADOR;
        case "gt":
          return GUATEMALA;
        case "ni":
          return NICARAGUA;
        case "hn":
          return HONDURAS;
        case "sv":
          return EL_SALVADOR;
        case "py":
          return PARAGUAY;
        case "uy":
          return URUGUAY;
        case "cl":
          return CHILE;
        case "cr":
          return COSTA_RICA;
      }
    }
    return null;
  }
}
