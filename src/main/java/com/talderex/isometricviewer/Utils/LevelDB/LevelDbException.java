/*
 * Unchecked base for the database errors, so the throws clauses listing its subclasses need no
 * catch.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class LevelDbException extends RuntimeException {
  private static final long serialVersionUID = 2903013251786326801L;

  public LevelDbException() {}

  public LevelDbException(String message) {
    super(message);
  }

  public LevelDbException(String message, Throwable cause) {
    super(message, cause);
  }
}
