/*
 * Declares one public string constant whose value is its own name.
 */
package br.com.fenrofen.rbt.service.push;

public class RbtGcmListener {
    public static final String EXTRA_COMES_FROM_PUSH = "EXTRA_COMES_FROM_PUSH";
}
