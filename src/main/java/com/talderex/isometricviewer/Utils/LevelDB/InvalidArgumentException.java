/*
 * Unchecked database error for an invalid argument.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class InvalidArgumentException extends LevelDbException {
  public InvalidArgumentException() {}

  public InvalidArgumentException(String message) {
    super(message);
  }
}
