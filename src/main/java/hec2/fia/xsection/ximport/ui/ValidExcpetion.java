/*
 * Carries the message a Validator wants shown when it rejects an entry.
 */
package hec2.fia.xsection.ximport.ui;

/**
 * Thrown by a Validator; the message tells the user what to change.
 */
public class ValidExcpetion extends Exception {

  public ValidExcpetion(String message) {
    super(message);
  }
}
