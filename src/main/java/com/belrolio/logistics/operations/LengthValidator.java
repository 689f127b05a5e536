/*
 * Accepts text of 6 to 40 characters, both limits included.
 */
package com.belrolio.logistics.operations;

public class LengthValidator {
  public static boolean isValidLength(String text) {
    return text.length() >= 6 && text.length() <= 40;
  }
}
