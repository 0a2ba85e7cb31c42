/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.fenrofen.rbt.data;

public class RingtoneControllerBKP {
}
