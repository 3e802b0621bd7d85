/*
 * Unchecked database error thrown when the native layer reports corrupt data.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class DatabaseCorruptException extends LevelDbException {
  private static final long serialVersionUID = -2110293580518875321L;

  public DatabaseCorruptException() {}

  public DatabaseCorruptException(String message) {
    super(message);
  }
}
