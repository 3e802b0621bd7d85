/*
 * Unchecked database error for something that was not found.
 */
package com.talderex.isometricviewer.Utils.LevelDB;

public class NotFoundException extends LevelDbException {
  private static final long serialVersionUID = 6207999645579440001L;

  public NotFoundException() {}

  public NotFoundException(String message) {
    super(message);
  }
}
