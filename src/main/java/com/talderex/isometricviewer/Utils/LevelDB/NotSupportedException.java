/*
 * Unchecked database error for an unsupported operation.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class NotSupportedException extends LevelDbException {
  public NotSupportedException() {}

  public NotSupportedException(String message) {
    super(message);
  }
}
